/*
 * Renders a multiple-choice question and its result into a PDF section: the question text as a
 * paragraph, then a borderless three-column table. Each row holds a ticked or empty box with the
 * answer number, then the answer text, while the third column holds one bar chart from
 * MCQResultPanel.createChart spanning every row. With a content byte the chart is drawn as vector
 * graphics into a template; without one it is rasterised to a bitmap of the same size.
 */
package galrivio.qtypes.mcq;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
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
import galrivio.resources.ServerResources;

import org.jfree.chart.JFreeChart;

public class MCQDocumentWriter implements DocumentWriter, ExportDocumentProperties {

	public void write(Question question,
					  Result result,
					  Section documentPart,
					  PdfContentByte pcb) throws IOException, DocumentException {
		MCQQuestion q = (MCQQuestion)question;
		MCQResult r = (MCQResult)result;
		documentPart.add(new Paragraph(q.getQuestionText(), TEXT_FONT));

		// At least one row is kept so the chart cell still has a place when the question has no
		// answers; zero answers gives a 3x1 table.
		Table table = new Table(3, Math.max(1, q.getAnswerCount()));
		table.setWidth(100f);
		// Relative widths: 8 for box and number, 42 for answer text, 50 for the chart, out of 100.
		table.setWidths(new int[] { 8, 42, 50 });
		table.setTableFitsPage(true);
		table.setAlignment(Table.ALIGN_LEFT);
		table.setBorder(Table.NO_BORDER);
		boolean[] mask = q.getCorrectMask();
		Image emptyBox = Image.getInstance(ServerResources.EMPTY_BOX_ICON.getImage(), null);
		emptyBox.scalePercent(15f);
		Image tickedBox = Image.getInstance(ServerResources.TICKED_BOX_ICON.getImage(), null);
		tickedBox.scalePercent(15f);
		for (int i = 0; i < q.getAnswerCount(); ++i) {
			Cell indexCell = new Cell();
			indexCell.setVerticalAlignment(Cell.ALIGN_TOP);
			indexCell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
			indexCell.setBorder(Cell.NO_BORDER);
			Phrase indexPhrase = new Phrase();
			// The mask may be shorter than the answer count; answers past its end show an empty
			// box.
			if (i < mask.length && mask[i]) {
				// The -2 vertical offset drops the box image slightly below the text baseline so
				// it lines up with the number.
				indexPhrase.add(new Chunk(tickedBox, 0, -2));
			} else {
				indexPhrase.add(new Chunk(emptyBox, 0, -2));
			}
			indexPhrase.add(new Chunk(" " +(i + 1) + ") ", TEXT_FONT));
			indexCell.add(indexPhrase);
			table.addCell(indexCell, i, 0);

			Cell text = new Cell();
			Phrase answerPhrase = new Phrase();
			answerPhrase.add(new Chunk(q.getAnswer(i), TEXT_FONT));
			text.add(answerPhrase);
			text.setVerticalAlignment(Cell.ALIGN_TOP);
			text.setHorizontalAlignment(Cell.ALIGN_LEFT);
			text.setBorder(Cell.NO_BORDER);
			table.addCell(text, i, 1);
		}

		JFreeChart chart = MCQResultPanel.createChart(q, r);
		chart.setBackgroundPaint(Color.white);
		Image chartImage;
		if (pcb != null) {
			// Both branches produce a 255 by 170 chart, so the layout is the same whether or not a
			// content byte is available.
			PdfTemplate template = pcb.createTemplate(255, 170);
			Graphics2D g2d = template.createGraphics(255, 170, new DefaultFontMapper());
			Rectangle2D r2d = new Rectangle2D.Double(0, 0, 255, 170);
			chart.draw(g2d, r2d);
			g2d.dispose();
			chartImage = Image.getInstance(template);
		} else {
			chartImage = Image.getInstance(chart.createBufferedImage(255, 170), null);
			chartImage.scalePercent(100f);
		}
		Cell chartCell = new Cell();
		chartCell.setVerticalAlignment(Cell.ALIGN_TOP);
		chartCell.setBorder(Cell.NO_BORDER);
		chartCell.add(chartImage);
		// The row span equals the table's row count, so the chart placed at row 0, column 2 fills
		// the whole third column.
		chartCell.setRowspan(Math.max(1, q.getAnswerCount()));
		table.addCell(chartCell, 0, 2);
		documentPart.add(table);
	}

}
