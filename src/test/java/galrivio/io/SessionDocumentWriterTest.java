/*
 * Builds the fixture session once, then exports its sent and student questions to a temporary PDF
 * file and a temporary HTML file. Both tests read the written file back as text and pass it to
 * assertExported, which checks every question name and some content written by the question types.
 * It also checks that the "no exporter" notice appears exactly once, and that both student
 * questions appear with their rating strings. The two static arrays are filled in setUpClass and
 * are only read by the tests.
 */
package galrivio.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import galrivio.model.Session;
import galrivio.model.SessionFixture;
import galrivio.model.StudentQuestion;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.messages.Messages;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export of a session to PDF and HTML: a section per sent question, written by its type's
 * document writer (true/false has none and gets the generic notice), and the student questions
 * with their ratings.
 */
public class SessionDocumentWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by both tests and filled once, so the export runs on the same data each time.
	 */
	private static SentQuestion[] sentQuestions;
	private static StudentQuestion[] studentQuestions;

	@BeforeClass
	public static void setUpClass() throws Exception {
		// Must run before the session is built: it sets the English locale, registers the question
		// types and initialises the dispatcher.
		SessionFixture.init();
		Session session = SessionFixture.session(null);
		sentQuestions = (SentQuestion[]) session.getSentTableModel().getQuestionList().toArray(new SentQuestion[0]);
		studentQuestions = (StudentQuestion[]) session.getStudentQuestionModel().getQuestionList()
				.toArray(new StudentQuestion[0]);
	}

	@Test
	public void writesPdf() throws Exception {
		File file = tmp.newFile("session.pdf");
		new SessionDocumentWriter().writeToPDF(sentQuestions, studentQuestions, file);
		PdfReader reader = new PdfReader(file.getPath());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder text = new StringBuilder();
		// PDF pages are numbered from 1, so the loop runs up to and including getNumberOfPages;
		// the text of all pages is joined so that one search covers the whole document.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(extractor.getTextFromPage(page));
		}
		reader.close();
		assertExported(text.toString());
	}

	@Test
	public void writesHtml() throws Exception {
		File file = tmp.newFile("session.html");
		new SessionDocumentWriter().writeToHtml(sentQuestions, studentQuestions, file);
		// ISO-8859-1 maps every byte to one char, so decoding never fails; the fixture's ASCII
		// texts are found whatever encoding the writer used.
		assertExported(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
	}

	private static void assertExported(String text) {
		for (int i = 0; i < SessionFixture.NAMES.length; i++) {
			assertTrue(SessionFixture.NAMES[i], text.contains(SessionFixture.NAMES[i]));
		}
		// the writers of the types wrote their parts
		assertTrue(text, text.contains("Paris") && text.contains("How do you feel?") && text.contains("Slides"));
		String notice = Messages.getString("SessionDocumentWriter.noDocExporterAvailable");
		// A limit of -1 keeps trailing empty strings, so the number of pieces minus one is the
		// number of occurrences, even when the notice ends the text; for example, "a N b" splits
		// into 2 pieces, which is 1 notice.
		assertEquals(text, 1, text.split(notice, -1).length - 1);
		// "+2 (2)" comes from the fixture's two +1 ratings of the first student question, by
		// clients 2 and 3.
		assertTrue(text, text.contains(SessionFixture.STUDENT_QUESTIONS[0]) && text.contains("+2 (2)"));
		// "-1 (1)" comes from the single -1 rating by client 1.
		assertTrue(text.contains(SessionFixture.STUDENT_QUESTIONS[1]) && text.contains("-1 (1)"));
	}
}
