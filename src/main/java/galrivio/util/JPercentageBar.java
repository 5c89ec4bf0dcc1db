package galrivio.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/** Eine einfache Balkenanzeige, die je nach Wert eines inneren Attributs 0 bis
 *  100% eines festen Wertes in Prozent anzeigt, optisch als horizontaler Balken.
*/
public class JPercentageBar extends JPanel {

  /** Fester Maximalwert.
   */
  private int maxValue;

  /** Aktueller Wert des inneren Attributs. Darf nur über die Methode
      setCurrentValue gesetzt werden, da dort die Grenze des Wertebereichs
      (0..maxValue) überprüft wird.
  */
  private volatile int currentValue;

  /** Farbe des "Füllbalkens".
  */
  private Color color;

  /** Konstruktor
      @param maximum Der maximale Wert des zu verwendenden Wertebereichs.
      @param col Die Farbe des "Füllbalkens".
  */
  public JPercentageBar(int maximum, Color col) {
    super();
    // A negative maximum becomes 0, which paintComponent treats as an empty bar.
    maxValue = Math.max(0, maximum);
    color = col;
    setOpaque(true);
    currentValue = 0;
  }

  /** Setzt den aktuellen Wert, überprüft Wertebereich.
  */
  public void setCurrentValue(int newValue) {
    // Out-of-range values are clamped, so currentValue always stays within 0..maxValue.
    if (newValue < 0) {
      newValue = 0;
    } else if (newValue > maxValue) {
      newValue = maxValue;
    }
    currentValue = newValue;
    // Every change triggers a repaint; the field is volatile because it may be set from a thread
    // other than the one painting.
    repaint();
  }

  /** Zeichnet den Balken entsprechend der aktuellen Werte.
  */
  protected void paintComponent(Graphics g) {

    super.paintComponent(g);

    Insets ins = getInsets();
    // Usable width inside the border.
    int innerWidth = getWidth() - ins.left - ins.right;

    // hier 2 Pixel Minimum im Balken, wenn 0% da sind ...
    int barLength = (maxValue == 0 || currentValue == 0)
        ? 2 : ((innerWidth * currentValue) / maxValue);

    // Example: width 200, value 30 of 120 gives 200*30/120 = 50 pixels. Multiplying before
    // dividing keeps integer division from dropping the fraction too early, as long as
    // innerWidth*currentValue fits in an int.
    g.setColor(color);
    g.fillRect(ins.left, ins.top, barLength,
        getHeight() - ins.top - ins.bottom);
  }
}
