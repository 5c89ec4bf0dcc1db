/*
 * Swing chart panel that shows a LickertResult as a bar chart and redraws it when the result
 * reports a change. display moves observer registration from the previous result to the new one,
 * and resultChanged rebuilds the dataset and rescales the count axis. createChart is static so the
 * PDF export can draw the same chart.
 */
package galrivio.qtypes.lickert;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class LickertResultPanel extends ChartPanel implements ResultPanel,
		ServerResources {
	private LickertResult displayResult;

	public LickertResultPanel() {
		super(ChartFactory.createXYLineChart(null, null, null, null,
				PlotOrientation.VERTICAL, false, false, false));
		// Removes the right-click menu of the chart panel.
		setPopupMenu(null);
	}

	public void display(Result result) {
		// Unregistering first keeps the panel from still observing a result it no longer shows.
		deregisterFromResult();
		displayResult = (LickertResult) result;

		setChart(createChart(displayResult));
		result.addResultObserver(this);
	}

	public void deregisterFromResult() {
		if (displayResult != null) {
			displayResult.removeResultObserver(this);
			displayResult = null;
		}
	}

	static JFreeChart createChart(LickertResult result) {
		JFreeChart chart = ChartFactory.createBarChart(null, Messages
				.getString("LickertResultPanel.Value"), Messages
				.getString("students"), getDataset(result), //$NON-NLS-1$
				PlotOrientation.VERTICAL, true, true, false);

		ValueAxis axis = chart.getCategoryPlot().getRangeAxis();
		// The count axis runs from 0 to the number of clients, so bars read against class size;
		// with zero clients max gives 1, keeping the range non-empty.
		axis.setRange(0, Math.max(1, result.getSentQuestion().getNofClients()));
		// Counts are whole numbers, so only integer ticks are used.
		axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		BarRenderer renderer = (BarRenderer) chart.getCategoryPlot()
				.getRenderer();
		renderer.setItemLabelsVisible(Boolean.TRUE);
		renderer.setPaint(Color.blue);
		renderer.setItemLabelPaint(Color.blue);
		return chart;
	}

	private final static NumberFormat numberFormat = new DecimalFormat("0.0");

	private static CategoryDataset getDataset(LickertResult result) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		int fromValue = ((LickertQuestion) result.getSentQuestion()
				.getQuestion()).getFromValue();
		// The series name carries mean and standard deviation, so the legend reads like "M = 3.5,
		// SD = 1.2" depending on the abbreviations.
		String series = MEAN_ABBREV
				+ " = "
				+ numberFormat.format(result.getStatsData().mean())
				+ ", "
				+ STDEV_ABBREV
				+ " = "
				+ numberFormat.format(result.getStatsData().stddev());
		int[] valueCounter = result.getValueCounter();
		for (int i = 0; i < valueCounter.length; i++) {
			// Categories are the scale values, for example slot 0 with fromValue 2 is labelled
			// "2".
			dataset.addValue(valueCounter[i], series, String
					.valueOf(i
							+ fromValue));
		}
		return dataset;
	}

	public void resultChanged(Result result) {
		// Being notified by any other result means a stale registration, which is treated as a
		// programming error.
		if (result != displayResult) {
			throw new IllegalStateException(
					"Got informed about a result that I'm not currently displaying.");
		}
		int nofClients = displayResult.getSentQuestion().getNofClients();
		CategoryPlot plot = getChart().getCategoryPlot();
		plot.getRangeAxis().setRange(0,
				Math.max(1, nofClients));
		// Replacing the dataset, rather than the chart, refreshes the bars and the legend text in
		// place.
		plot.setDataset(getDataset(displayResult));
	}

}
