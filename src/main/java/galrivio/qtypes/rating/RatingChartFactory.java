package galrivio.qtypes.rating;

import java.awt.Color;
import java.text.DecimalFormat;

import galrivio.resources.messages.Messages;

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
 * Makes the chart of a rating result: one blue bar per item with its mean rating, labelled with
 * one decimal, on the question's scale. Items without ratings have the mean 0.
 */
public class RatingChartFactory {
	private RatingChartFactory() {
	}

	/**
	 * @return a bar chart of each item's mean rating, categories "1)", "2)", … as the numbered
	 *         item list of RatingDocumentWriter, the range axis from the question's from value to
	 *         its to value (one more than the from value when both are equal)
	 */
	public static JFreeChart createChart(RatingQuestion question, RatingResult result) {
		CategoryAxis domainAxis = new CategoryAxis(Messages.getString("items")); //$NON-NLS-1$
		ValueAxis rangeAxis = new NumberAxis(Messages.getString("RatingChartFactory.meanRating")); //$NON-NLS-1$
		// The axis needs a non-empty range, so for example 3 to 3 gives 3..4. If to is below from,
		// for example 5 to 2, the axis is 5..6.
		rangeAxis.setRange(question.getFromValue(), Math.max(question.getToValue(), question.getFromValue() + 1));
		// Integer tick units keep the axis to whole values of the scale.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		BarRenderer renderer = new BarRenderer();
		renderer.setPaint(Color.blue);
		renderer.setItemLabelsVisible(Boolean.TRUE);
		renderer.setLabelGenerator(new StandardCategoryLabelGenerator(
				StandardCategoryLabelGenerator.DEFAULT_LABEL_FORMAT_STRING, new DecimalFormat("0.0"))); //$NON-NLS-1$
		CategoryPlot plot = new CategoryPlot(getDataset(result), domainAxis, rangeAxis, renderer);
		plot.setOrientation(PlotOrientation.VERTICAL);
		// There is no title and no legend, since the only series is named "".
		return new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
	}

	/**
	 * @return one value per item in use, its mean rating, in a single series named ""
	 */
	public static CategoryDataset getDataset(RatingResult result) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i = 0; i < result.getDatasets().length; i++) {
			// Categories "1)", "2)" and so on are unique per item. All items share the one series
			// "".
			dataset.addValue(result.getDatasets()[i].mean(), "", (i + 1) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return dataset;
	}
}
