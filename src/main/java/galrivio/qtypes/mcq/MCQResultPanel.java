/*
 * Swing chart panel showing an MCQResult as a vertical bar chart, one bar per answer slot, each
 * bar's height being how many students ticked it. display moves the observer registration to the
 * new result and builds a chart, and resultChanged then rebuilds the dataset and axis range on
 * each update. createChart is also called by the PDF writer, which is why it is static.
 */
package galrivio.qtypes.mcq;

import java.awt.Color;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.resources.messages.Messages;
import galrivio.util.CategoryColorBarRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;


public class MCQResultPanel extends ChartPanel implements ResultPanel {
	private MCQResult displayResult;
	public static final Color COLOR_CORRECT = Color.green;
	public static final Color COLOR_INCORRECT = Color.red;
	public static final Color COLOR_NEUTRAL = Color.blue;

	public MCQResultPanel() {
		super(ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, false, false));
		// Removing the popup menu disables the chart panel's right-click menu.
		setPopupMenu(null);
	}

	public void display(Result result) {
		// Deregistering first keeps the panel observing only one result at a time.
		deregisterFromResult();

		displayResult = (MCQResult)result;
		setChart(createChart((MCQQuestion)displayResult.getSentQuestion().getQuestion(), displayResult));

		result.addResultObserver(this);
	}


	public void deregisterFromResult() {
		if (displayResult != null) {
			displayResult.removeResultObserver(this);
			displayResult = null;
		}
	}


	/**
	 * Bars for correct answers are green; if the question marks any answer correct, the rest are
	 * red, and if it marks none, all are blue. With mask {false, true, false} the colours are red,
	 * green, red.
	 */
	static JFreeChart createChart(final MCQQuestion question, MCQResult result) {
		boolean hasCorrectAnswer = false;
		boolean[] mask = question.getCorrectMask();
		for (int i = 0; i < mask.length; ++i)
			if (mask[i]) {
				hasCorrectAnswer = true;
				break;
			}
		int[] answerCounter = result.getAnswerCounter();
		Color[] colors = new Color[answerCounter.length];
		for (int i = 0; i < answerCounter.length; ++i) {
			colors[i] = (mask[i]) ? COLOR_CORRECT : (hasCorrectAnswer) ? (COLOR_INCORRECT) : (COLOR_NEUTRAL);
		}
		CategoryAxis domainAxis = new CategoryAxis(Messages.getString("answers"));
		ValueAxis rangeAxis = new NumberAxis(Messages.getString("students"));
		// The axis runs from zero to the number of clients, with a floor of one so it is never
		// empty; 30 clients gives 0 to 30.
		rangeAxis.setRange(
				0,
				Math.max(1, result.getSentQuestion().getNofClients()));
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		BarRenderer renderer = new CategoryColorBarRenderer(colors, true);
		renderer.setItemLabelsVisible(Boolean.TRUE);
		renderer.setLabelGenerator(new StandardCategoryLabelGenerator());
		CategoryPlot plot = new CategoryPlot(
				getDataset(result),
				domainAxis,
				rangeAxis,
				renderer);
		plot.setOrientation(PlotOrientation.VERTICAL);
		JFreeChart chart = new JFreeChart(
				null,
				JFreeChart.DEFAULT_TITLE_FONT,
				plot,
				false);
		return chart;
	}

	static CategoryDataset getDataset(MCQResult result) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		int[] answerCounter = result.getAnswerCounter();
		// One unnamed series whose categories "1)", "2)" and so on match the numbering in the PDF
		// table.
		for (int i = 0; i < answerCounter.length; ++i)
			dataset.addValue(
					answerCounter[i],
					"",
					(i + 1) + ")");
		return dataset;
	}

	public void resultChanged(Result result) {
		// Only the result currently shown is expected; a notice from any other result is treated
		// as an error.
		if (result != displayResult) throw new IllegalStateException("Got informed about a result that I'm not currently displaying.");
		int nofClients = displayResult.getSentQuestion().getNofClients();

		CategoryPlot categoryPlot = getChart().getCategoryPlot();
		// The client count can change between updates, so the range is recomputed before the
		// dataset is replaced.
		categoryPlot.getRangeAxis().setRange(
			0,
			Math.max(1, nofClients));
		categoryPlot.setDataset(getDataset(displayResult));
	}

}
