package galrivio.io;

import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import galrivio.model.StudentQuestion;
import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.ExportDocumentProperties;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

/**
 * Class for saving sessions in different document formats; e.g. HTML or PDF.
 */
public class SessionDocumentWriter implements ExportDocumentProperties {

	/**
	 * Creates a new SessionDocumentWriter
	 */
	public SessionDocumentWriter() {
	}

	/**
	 * Stores the given question and student questions in the given file in PDF format(Adobe Acrobat Document).
	 * 
	 * @param sentQuestions
	 *            the array of questions to be stored (wrapping the result information). May be <code>null</code>.
	 * @param studentQuestions
	 *            the array of student questions that should be stored. May be <code>null</code>.
	 * @param exportFile
	 *            the File where to write the PDF document
	 * @throws IOException
	 *             if an error occurs when saving the session. For example <code>FileNotFoundException</code> if the
	 *             given file cannot be created.
	 * @throws DocumentException
	 *             if an internal error occurs when saving session.
	 */
	public void writeToPDF(SentQuestion[] sentQuestions, StudentQuestion[] studentQuestions, File exportFile)
			throws IOException, DocumentException {
		// The document and its output stream are created here, but only the iText writer bound to
		// them is handed on; closing the document in writeDocument is what flushes and closes the
		// stream. The stream is closed here too, for when an exception stops the writing.
		Document document = new Document(PageSize.A4);
		OutputStream out = new FileOutputStream(exportFile);
		try {
			// The PdfWriter is kept so writeDocument can reach its direct content; question writers
			// draw into it for PDF output only.
			PdfWriter pdfWriter = PdfWriter.getInstance(document, out);
			writeDocument(sentQuestions, studentQuestions, document, pdfWriter);
		} finally {
			out.close();
		}
	}

	/**
	 * Stores the given question and student questions in the given file in HTML format(HyperText Markup Language).
	 * 
	 * @param sentQuestions
	 *            the array of questions to be stored (wrapping the result information). May be <code>null</code>.
	 * @param studentQuestions
	 *            the array of student questions that should be stored. May be <code>null</code>.
	 * @param exportFile
	 *            the File where to write the HTML document
	 * @throws IOException
	 *             if an error occurs when saving the session. For example <code>FileNotFoundException</code> if the
	 *             given file cannot be created.
	 * @throws DocumentException
	 *             if an internal error occurs when saving session.
	 */
	public void writeToHtml(SentQuestion[] sentQuestions, StudentQuestion[] studentQuestions, File exportFile)
			throws IOException, DocumentException {
		Document document = new Document(PageSize.A4);
		OutputStream out = new FileOutputStream(exportFile);
		try {
			// The HtmlWriter binds itself to the document on creation, so its return value is not
			// needed; no PdfWriter exists here, so writeDocument gets null and question writers get
			// no direct content.
			HtmlWriter.getInstance(document, out);
			writeDocument(sentQuestions, studentQuestions, document, null);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the given question and student questions to the given document.
	 * 
	 * @param sentQuestions
	 *            the array of questions to be stored (wrapping the result information). May be <code>null</code>.
	 * @param studentQuestions
	 *            the array of student questions that should be stored. May be <code>null</code>.
	 * @param document
	 *            the Document where to write
	 * @param pdfWriter
	 *            used to get the direct content. May be <code>null</code>.
	 * @throws IOException
	 *             if an error occurs when saving the session.
	 * @throws DocumentException
	 *             if an internal error occurs when saving session.
	 */
	private void writeDocument(SentQuestion[] sentQuestions, StudentQuestion[] studentQuestions, Document document,
			PdfWriter pdfWriter) throws IOException, DocumentException {
		// Metadata must be added before document.open(), since iText ignores it once the document
		// is open.
		document.addCreator("GalriVio " + GlobalProperties.VERSION_STRING + " using iText " + Document.getVersion());
		document.open();
		// Each chapter is written only when its array is non-null and non-empty, so an empty
		// session yields an opened and closed document with no chapters.
		if (sentQuestions != null && sentQuestions.length > 0) {
			PdfContentByte pdfContent;
			if (pdfWriter != null) {
				pdfContent = pdfWriter.getDirectContent();
			} else {
				pdfContent = null;
			}
			write(sentQuestions, document, pdfContent);
		}
		if (studentQuestions != null && studentQuestions.length > 0) {
			write(studentQuestions, document);
		}
		// If an exception is thrown before this line the document is never closed and the output
		// file stays incomplete; the callers close its stream then.
		document.close();
	}

	/**
	 * Writes the given question to the given document.
	 * 
	 * @param sentQuestions
	 *            the array of questions to be stored (wrapping the result information)
	 * @param document
	 *            the Document where to write
	 * @param pdfContent
	 *            used to write directly into PDF. Will only be non-null when the question is written to PDF and not to
	 *            HTML.
	 * @throws IOException
	 *             if an error occurs when saving the questions.
	 * @throws DocumentException
	 *             if an internal error occurs when saving questions.
	 */
	private void write(SentQuestion[] sentQuestions, Document document, PdfContentByte pdfContent) throws IOException,
			DocumentException {
		// Callers filter out null first; this check only guards direct use of this private method.
		if (sentQuestions == null) {
			throw new NullPointerException("Argument sentQuestions must not be null.");
		}
		Paragraph questionsHeader = new Paragraph(Messages.getString("surveyQuestions"), CHAPTER_FONT);
		// Number 0 together with depth 0 keeps the chapter and its sections unnumbered in the
		// output.
		Chapter questionsChapter = new Chapter(questionsHeader, 0);
		questionsChapter.setNumberDepth(0);
		for (int i = 0; i < sentQuestions.length; i++) {
			SentQuestion sentQuestion = sentQuestions[i];
			Question qst = sentQuestion.getQuestion();
			Result rslt = sentQuestion.getResult();
			Paragraph questionHeader = new Paragraph(qst.getName() + " (" + qst.getType().getDisplayName() + ")",
					SECTION_FONT);
			// The first argument is the section's indentation in points; 14.17325 points is 5 mm
			// (5 / 25.4 * 72).
			Section section = questionsChapter.addSection(14.17325F, questionHeader);
			section.setNumberDepth(0);
			section.setBookmarkOpen(false);
			// Question types that supply no DocumentWriter still get a section heading, followed
			// by a fixed notice from writeGeneric.
			DocumentWriter dw = qst.getType().getDocumentWriter();
			if (dw != null) {
				dw.write(qst, rslt, section, pdfContent);
			} else {
				writeGeneric(qst, section);
			}
		}
		// The chapter is added only after all sections are built, because iText lays out a chapter
		// when it is added to the document.
		document.add(questionsChapter);
	}

	/**
	 * Writes a generic question to the given section.
	 * 
	 * @param qst
	 *            the question (without result information) to write.
	 * @param section
	 *            the section where to write the question.
	 * @throws DocumentException
	 *             if an internal error occurs when writing the question.
	 */
	private void writeGeneric(Question qst, Section section) throws DocumentException {
		// The question itself is not written; only a localized message saying no exporter exists
		// for its type.
		Paragraph info = new Paragraph(Messages.getString("SessionDocumentWriter.noDocExporterAvailable"), TEXT_FONT);
		section.add(info);
	}

	/**
	 * Writes the given student questions to the given document.<br>
	 * Creates student questions chapter.
	 * 
	 * @param studentQuestions
	 *            the array of student questions to write
	 * @param document
	 *            the document where to write the student questions.
	 * @throws DocumentException
	 *             in case of an error writing the student questions.
	 */
	private void write(StudentQuestion[] studentQuestions, Document document) throws DocumentException {

		if (studentQuestions == null) {
			throw new NullPointerException("Argument studentQuestions must not be null.");
		}

		Paragraph questionsHeader = new Paragraph(Messages.getString("studentQuestions"), CHAPTER_FONT);
		Chapter questionsChapter = new Chapter(questionsHeader, 0);
		questionsChapter.setNumberDepth(0);
		// An unordered list with a bullet; each item holds the question's rating in italics, then
		// the question. The rating is part of the item, not its symbol: HtmlWriter drops list
		// symbols, and iText keeps the first symbol an item gets, so it is set before the add.
		List list = new List(false, 14);
		list.setIndentationLeft(14.17325F);
		for (int i = 0; i < studentQuestions.length; i++) {
			ListItem li = new ListItem(studentQuestions[i].getRatingString() + "  ", TEXT_FONT_ITALIC);
			li.add(new Chunk(studentQuestions[i].getQuestionText(), TEXT_FONT));
			li.setListSymbol(new Chunk("\u2022", TEXT_FONT));
			list.add(li);
		}
		questionsChapter.add(list);
		document.add(questionsChapter);
	}
}
