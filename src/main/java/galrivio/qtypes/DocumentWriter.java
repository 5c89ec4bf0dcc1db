package galrivio.qtypes;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.IOException;

/**
 * Writes a sent question of one type with its result into a section of an exported document.
 */
public interface DocumentWriter {
	/**
	 * @param question the question
	 * @param result its result
	 * @param section the section to write into
	 * @param pcb the direct content of a PDF, or null when the document is not a PDF
	 */
	public void write(Question question, Result result, Section section, PdfContentByte pcb)
			throws IOException, DocumentException;
}
