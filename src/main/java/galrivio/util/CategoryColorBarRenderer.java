package galrivio.util;

import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;

/** Defines an alternative use of color for BarRenders: All bars belonging to one
    category are shown in the same color. All categories use a fixed array of
    colors, so the colors circle if there are more categories than colors.
*/
public class CategoryColorBarRenderer extends BarRenderer {

  /** Fixed color array to be used for the categories.
  */
  private Paint[] colors;
  
  /** Indicates if item labels shall have the color of the corresponding bar 
      (instead of the renderer's default label paint).
  */
  private boolean affectItemLabels;

  /** Constructor: Sets colors and item label color flag.
      @param colors The color array.
      @param affectItemLabels Indicator of the item label color flag.
  */  
  public CategoryColorBarRenderer(Paint[] colors, boolean affectItemLabels) {
    super();
    this.colors = colors;
    this.affectItemLabels = affectItemLabels;
  }
  
  /**
   * The color depends only on the column (the category), never on the row, so every series in one
   * category shares a color. With 3 colors, column 4 gets colors[1].
   */
  public Paint getItemPaint(int row, int column) {
    // An empty color array would make the modulo divide by zero.
    return colors[column % colors.length];
  }

  /**
   * The label uses the bar's own color only when the flag is set; otherwise the renderer's usual
   * label paint applies.
   */
  public Paint getItemLabelPaint(int row, int column) {
    if (affectItemLabels) {
      return colors[column % colors.length];
    } else {
      return super.getItemLabelPaint(row, column);
    }
  }  
}
