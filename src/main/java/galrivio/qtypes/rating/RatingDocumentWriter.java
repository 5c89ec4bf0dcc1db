/*
 * Renders a rating question into a PDF section. It casts the generic question and result to their
 * rating types and adds the comment paragraph. It then builds a borderless two-column table: the
 * left cell holds the item list and the right cell holds a chart built from the result. When a
 * content byte is given, the chart is drawn as vector graphics into a PDF template; otherwise it
 * is rasterized to a bitmap of the same 255 by 170 size.
 */
package galrivio.qtypes.rating;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.resources.ExportDocumentProperties;

import org.jfree.chart.JFreeChart;

/**
 * Writes the comment of a rating question, followed by a table
 * with the numbered item list next to the rating chart.
 */
public class RatingDocumentWriter implements DocumentWriter, ExportDocumentProperties {

  public void write(Question question, Result result, Section section,
      PdfContentByte pcb) throws IOException, DocumentException {
    // These casts throw ClassCastException if this writer is handed any other question or result
    // type.
    RatingQuestion ratingQuestion = (RatingQuestion)question;
    RatingResult ratingResult = (RatingResult)result;

    section.add(new Paragraph(ratingQuestion.getCommentText(),TEXT_FONT));
    // Two columns and one row, filled in addCell order: the list cell first, then the chart cell.
    Table table = new Table(2,1);
    table.setWidth(100);
    table.setTableFitsPage(true);
    table.setAlignment(Table.ALIGN_LEFT);
    table.setBorder(Table.NO_BORDER);

    // The first argument asks for a numbered list and 20 is the indent reserved for the item
    // symbols.
    List list = new List(true,20);
    ListItem listItem;
    for (int i = 0; i < ratingQuestion.getItemCount(); i++) {
      listItem=new ListItem(ratingQuestion.getItemText(i),TEXT_FONT);
      // Items are numbered from 1 for display, so item index 0 shows as "1)". The symbol is set
      // before the add, as iText keeps the first symbol an item gets.
      listItem.setListSymbol(new Chunk(""+(i+1)+")",TEXT_FONT));
      list.add(listItem);
    }
    Cell listCell = new Cell(list);
    // Both cells are bottom-aligned, so the last list item lines up with the bottom edge of the
    // chart.
    listCell.setVerticalAlignment(Cell.ALIGN_BOTTOM);
    listCell.setBorder(Cell.NO_BORDER);
    table.addCell(listCell);
    
    JFreeChart chart = RatingChartFactory.createChart(ratingQuestion,ratingResult);
    chart.setBackgroundPaint(Color.white);
    Image image;
    // The vector path needs the page's content byte to create a template; without one, the raster
    // path below is the only way to obtain an image.
    if (pcb != null) {
      PdfTemplate template = pcb.createTemplate(255,170);
      Graphics2D g = 
          template.createGraphics(255,170, new DefaultFontMapper());
      chart.draw(g, new Rectangle2D.Double(0, 0, 255, 170));
      // The graphics are disposed so that everything drawn is written into the template before it
      // is wrapped as an image.
      g.dispose();
    
      image = Image.getInstance(template);
    } else {
      BufferedImage bufImage = chart.createBufferedImage(255,170);
      image = Image.getInstance(bufImage, null);
      // At 100 percent, the bitmap keeps the nominal 255 by 170 size used by the template path.
      image.scalePercent(100);
    }
    Cell chartCell = new Cell();
    chartCell.setVerticalAlignment(Cell.ALIGN_BOTTOM);
    chartCell.setBorder(Cell.NO_BORDER);
    chartCell.add(image);
    table.addCell(chartCell);
    section.add(table);
  }
}
