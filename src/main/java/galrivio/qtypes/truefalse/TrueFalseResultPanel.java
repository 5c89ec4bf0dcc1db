package galrivio.qtypes.truefalse;

import java.awt.Color;

import galrivio.qtypes.Result;
import galrivio.qtypes.ResultPanel;
import galrivio.qtypes.mcq.MCQResultPanel;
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

/**
 * Live bar chart of the true and false counts, refreshed whenever the observed result changes.
 * The right answer's bar is green and the other red; both are blue while none is marked right.
 */
public class TrueFalseResultPanel extends ChartPanel implements ResultPanel {
	private TrueFalseResult displayResult;

	public TrueFalseResultPanel() {
		// Starts with an empty placeholder chart until a result is displayed.
		super(ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, false, false));
		// A null popup menu removes the chart's right-click menu.
		setPopupMenu(null);
	}

	public void display(Result result) {
		// The old result must stop notifying this panel first; otherwise its next change would
		// reach resultChanged and throw.
		deregisterFromResult();
		displayResult = (TrueFalseResult) result;
		setChart(createChart((TrueFalseQuestion) displayResult.getSentQuestion().getQuestion(), displayResult));
		// Registered only after the chart is set, so a notification always finds the category
		// plot.
		result.addResultObserver(this);
	}

	public void deregisterFromResult() {
		if (displayResult != null) {
			displayResult.removeResultObserver(this);
			displayResult = null;
		}
	}

	/**
	 * The range axis runs up to the number of clients, at least 1. A question without a mask
	 * counts as one with none marked.
	 */
	static JFreeChart createChart(TrueFalseQuestion question, TrueFalseResult result) {
		boolean[] mask = question.getCorrectMask();
		// A null mask gives marked false, so mask[i] below is only read when the mask exists.
		boolean marked = mask != null && (mask[0] || mask[1]);
		Color[] colors = new Color[TrueFalseQuestion.NOFANSWERS];
		for (int i = 0; i < colors.length; ++i) {
			colors[i] = !marked ? MCQResultPanel.COLOR_NEUTRAL
					: mask[i] ? MCQResultPanel.COLOR_CORRECT : MCQResultPanel.COLOR_INCORRECT;
		}
		CategoryAxis domainAxis = new CategoryAxis(Messages.getString("answers")); //$NON-NLS-1$
		ValueAxis rangeAxis = new NumberAxis(Messages.getString("students")); //$NON-NLS-1$
		// The range must have positive length. With 0 clients the axis runs 0 to 1; with 25
		// clients it runs 0 to 25.
		rangeAxis.setRange(0, Math.max(1, result.getSentQuestion().getNofClients()));
		// Counts are whole numbers, so only integer ticks are offered.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		BarRenderer renderer = new CategoryColorBarRenderer(colors, true);
		renderer.setItemLabelsVisible(Boolean.TRUE);
		renderer.setLabelGenerator(new StandardCategoryLabelGenerator());
		CategoryPlot plot = new CategoryPlot(getDataset(question, result), domainAxis, rangeAxis, renderer);
		plot.setOrientation(PlotOrientation.VERTICAL);
		return new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
	}

	/** @return the counts in a single series named "", categories "True" and "False" */
	static CategoryDataset getDataset(TrueFalseQuestion question, TrueFalseResult result) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		int[] answerCounter = result.getAnswerCounter();
		for (int i = 0; i < answerCounter.length; ++i)
			dataset.addValue(answerCounter[i], "", question.getAnswer(i)); //$NON-NLS-1$
		return dataset;
	}

	public void resultChanged(Result result) {
		// Only the result shown at present may notify; display and deregisterFromResult keep the
		// registration in step.
		if (result != displayResult)
			throw new IllegalStateException("Got informed about a result that I'm not currently displaying."); //$NON-NLS-1$
		CategoryPlot plot = getChart().getCategoryPlot();
		// The client count is read again on every change, so the axis follows it.
		plot.getRangeAxis().setRange(0, Math.max(1, displayResult.getSentQuestion().getNofClients()));
		// A new dataset replaces the old one instead of updating its values in place.
		plot.setDataset(getDataset((TrueFalseQuestion) displayResult.getSentQuestion().getQuestion(), displayResult));
	}
}
