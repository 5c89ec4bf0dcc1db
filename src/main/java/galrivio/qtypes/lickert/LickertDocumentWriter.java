/*
 * Renders one Likert-scale question and its result into a PDF section as a borderless two-column
 * table, with the question text on the left and a bar chart of the answer counts on the right. The
 * chart comes from LickertResultPanel.createChart, so the PDF shows the same bars as the on-screen
 * panel. When a PdfContentByte is supplied, the chart is drawn as vector graphics into a template;
 * otherwise it is rasterised to a bitmap.
 */
package galrivio.qtypes.lickert;

import com.lowagie.text.Cell;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.resources.ExportDocumentProperties;

import org.jfree.chart.JFreeChart;

public class LickertDocumentWriter implements DocumentWriter,
		ExportDocumentProperties {
	public void write(Question q, Result res, Section into, PdfContentByte pcb)
			throws IOException, DocumentException {
		// Both casts throw ClassCastException if this writer is handed another question or result
		// type.
		LickertQuestion quest = (LickertQuestion) q;
		LickertResult result = (LickertResult) res;

		//graphics-chart
		Table table = new Table(2, 1);
		table.setWidth(100);
		table.setTableFitsPage(true);
		table.setAlignment(Table.ALIGN_LEFT);
		table.setBorder(Table.NO_BORDER);

		//cell with question text
		Paragraph pQuestion = new Paragraph(quest.getQuestionText(), TEXT_FONT);
		Cell questionCell = new Cell();
		questionCell.setBorder(Cell.NO_BORDER);
		questionCell.setVerticalAlignment(Cell.ALIGN_TOP);
		questionCell.setHorizontalAlignment(Cell.ALIGN_LEFT);
		questionCell.add(pQuestion);
		table.addCell(questionCell);

		//cell with image - graphics
		JFreeChart chart = LickertResultPanel.createChart(result);
		chart.setBackgroundPaint(Color.white);
		Image image;
		if (pcb != null) {
			PdfTemplate template = pcb.createTemplate(
					255.0F, 170.0F);
			Graphics2D g2D = template.createGraphics(255.0F, 170.0F,
					new DefaultFontMapper());
			chart.draw(g2D, new Rectangle2D.Double(0, 0, 255.0,
					170.0));
			// The graphics must be disposed so the drawing is finished in the template before it
			// is wrapped as an image.
			g2D.dispose();
			image = Image.getInstance(template);
		} else {
			image = Image.getInstance(chart
					.createBufferedImage(255, 170), null);
			// At 100 percent each of the 255 x 170 bitmap pixels maps to one PDF point, matching
			// the size of the vector path.
			image.scalePercent(100);
		}
		Cell chartCell = new Cell();
		chartCell.setBorder(Cell.NO_BORDER);
		chartCell.setVerticalAlignment(Cell.ALIGN_TOP);
		chartCell.add(image);
		table.addCell(chartCell);

		into.add(table);
	}
}
