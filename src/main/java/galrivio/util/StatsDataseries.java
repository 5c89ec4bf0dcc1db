package galrivio.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Babysitting für numerische Daten-Serien, für die Durchschnitt, Varianz
    und Standardabweichung ermittelt werden sollen. Die Statistik bezieht sich
    nur auf die bis zum Zeitpunkt der Anfrage hinzugefügten neuen Werte. Die
    Berechung erfolgt bei der ersten Anfrage des jeweiligen Wertes nach dem
    letzten Hinzufügen eines Wertes dann einmalig, das Ergebnis aber wird
    gespeichert, um für weitere Anfragen nicht erneut berechnet werden zu müssen.
*/
public class StatsDataseries implements Serializable {
  
  /** Liste von Blöcken mit numerischen Daten.
  */
  private List dataList = new ArrayList();

  /** Konstante Länge der einzelnen Datenblöcke.
  */
  private static final int ARRAY_LENGTH = 20;
  
  /** Erste freie Position im letzten Block.
  */
  private int freeIndex = ARRAY_LENGTH;
  
  /** Anzahl der gespeicherten Werte.
  */
  private int nofElements = 0;
  
  /** Mittelwert.
  */
  private double mean = 0.0;
  
  /** Varianz.
  */
  private double variance = 0.0;
  
  /** Summe, zur Berechnung von mean.
  */
  private double sum = 0.0;
  
  /** Flag: mean ist aktuell; wird von add() zurückgesetzt.
  */
  private boolean meanIsUptodate = true;

  /** Flag: variance ist aktuell; wird von add() zurückgesetzt.
  */
  private boolean varianceIsUptodate = true;
  
  
  /** Fügt der Datenserie einen neuen Wert hinzu.
      @param newValue Hinzu zu fügender Wert.
  */
  public void add(double newValue) {
    
    // freeIndex starts at ARRAY_LENGTH, so the first add already creates the first block; all
    // blocks except the last are always full.
    if (freeIndex == ARRAY_LENGTH) {
      // neuen Block anhängen
      dataList.add(new double[ARRAY_LENGTH]);
      freeIndex = 0;
    }
    double[] lastArray = (double[]) dataList.get(dataList.size() - 1);
    lastArray[freeIndex++] = newValue;
    // The sum is kept running, so mean needs no pass over the data.
    nofElements++;
    sum += newValue;
    varianceIsUptodate = false;  
    meanIsUptodate = false;
  }
  
  
  /** Berechnet den Mittelwert aller hinzugefügten Werte, wenn mit dem aktuellen 
    Stand der Daten der Mittelwert noch nicht berechnet wurde und liefert ihn
    dann, nachdem er berechnet ist.
    @return Mittelwert der bis auf weiteres hinzugefügten Daten,
      0, wenn keine Daten vorhanden sind.
  */
  public double mean() {
    // With no data this returns 0 instead of dividing by zero.
    if (nofElements == 0) {
      return 0.0;
    }
    if (!meanIsUptodate) {
      mean = sum / nofElements;
      meanIsUptodate = true;
    }
    return mean;
  }
  
  
  /** Berechnet die Varianz aller hinzugefügten Werte, wenn mit dem aktuellen 
    Stand der Daten die Varianz noch nicht berechnet wurde, und liefert sie
    dann, nachdem sie berechnet ist.
    @return Varianz der bis auf weiteres hinzugefügten Daten.
  */
  public double variance() {
    
    // With zero or one value the variance is 0, and the cache flag is not touched.
    if (nofElements <= 1) {
      return 0.0;
    }
    if (!varianceIsUptodate) {
      double m = mean();
      double squaredDeviationSum = 0.0;
      Iterator dataListIterator = dataList.iterator();
      while (dataListIterator.hasNext()) {
        double[] dataArray = (double[]) dataListIterator.next();
        // wenn kein dataArray folgt, nur bis zum freeIndex 'durchlaufen'!
        int dataArrayLength = dataListIterator.hasNext() ? ARRAY_LENGTH : freeIndex; 
        for (int i = 0; i < dataArrayLength; i++) {
          double temp = dataArray[i] - m;
          squaredDeviationSum += temp * temp;
        }
      }
      // Divides by n, not n-1, so this is the population variance. Example: for the values 1, 2
      // and 3 the result is 2/3.
      variance = squaredDeviationSum / nofElements;
      varianceIsUptodate = true;
    }
    return variance;
  }
  
  
  /** Berechnet die Standardabweichung auf Basis der Berechnung der Varianz,
    also ebenfalls nur bei Bedarf neu.
    @return Standardabweichung der bis auf weiteres hinzugefügten Daten.
  */
  public double stddev() {
    // This uses the cached variance, so it is recomputed only after add.
    return Math.sqrt(variance());
  }
  
}
