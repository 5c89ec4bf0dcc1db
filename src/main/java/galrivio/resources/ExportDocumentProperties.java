package galrivio.resources;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;

/**
 * The fonts of exported session documents (PDF): Helvetica in four styles.
 */
public interface ExportDocumentProperties {

	/** the font of chapter titles, e.g. "Survey questions" */
	public static final Font CHAPTER_FONT = FontFactory.getFont(FontFactory.HELVETICA, 16, Font.BOLD);

	/** the font of section titles, e.g. the name of a question */
	public static final Font SECTION_FONT = FontFactory.getFont(FontFactory.HELVETICA, 13, Font.BOLD);

	/** the font of body text */
	public static final Font TEXT_FONT = FontFactory.getFont(FontFactory.HELVETICA, 11, Font.NORMAL);

	/** the font of body text set apart, e.g. the ratings of a student question */
	public static final Font TEXT_FONT_ITALIC = FontFactory.getFont(FontFactory.HELVETICA, 11,
			Font.ITALIC);
}
