/*
 * Shows a rating result as a live chart. display swaps in a chart built for the new result and
 * subscribes to it. resultChanged then replaces only the dataset, keeping the chart's other
 * settings.
 */
package galrivio.qtypes.rating;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.resources.ServerResources;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PlotOrientation;

public class RatingResultPanel extends ChartPanel implements ResultPanel, ServerResources {
  private RatingResult displayResult;

  public RatingResultPanel() {
    // ChartPanel is constructed with an empty XY line chart without titles, legend, tooltips or
    // URLs; display replaces it.
    super(ChartFactory.createXYLineChart(null,null,null, null,
        PlotOrientation.VERTICAL,false,false,false));
    setPopupMenu(null);
  }

  public void display(Result r) {
    // Unsubscribing from the previous result first keeps it from notifying this panel after the
    // switch.
    deregisterFromResult();
    displayResult = (RatingResult)r;
    setChart(RatingChartFactory.createChart((RatingQuestion) displayResult.getSentQuestion().getQuestion(),displayResult));
    r.addResultObserver(this);
  }

  public void deregisterFromResult() {
    if (displayResult != null) {
      displayResult.removeResultObserver(this);
      displayResult = null;
    }
  }

  public void resultChanged(Result senderResult) {
    // Updates are accepted only from the result currently shown.
    if (senderResult != displayResult) {
      throw new IllegalStateException("Got informed about a result that I'm not currently displaying.");
    }
    getChart().getCategoryPlot().setDataset(RatingChartFactory.getDataset(displayResult));
  }

}
