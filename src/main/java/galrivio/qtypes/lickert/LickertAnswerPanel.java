package galrivio.qtypes.lickert;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JSlider;

import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.qtypes.mcq.MCQAnswerPanel;

/**
 * Shows a Lickert scale question as the students see it: the question text and a slider over
 * the scale, starting at its lowest value. The panel is rebuilt on each display.
 */
public class LickertAnswerPanel extends JPanel implements AnswerPanel {

	public LickertAnswerPanel() {
		super(new GridBagLayout());
	}

	/**
	 * @param fillAnswer ignored: the question has no solution to show
	 */
	public void display(Question question, boolean fillAnswer) {
		LickertQuestion q = (LickertQuestion) question;
		// The old rows are removed first, because each display builds the panel anew.
		removeAll();
		add(MCQAnswerPanel.createTextArea(q.getQuestionText()), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// The minimum, maximum and start value are from, to and from. JSlider throws
		// IllegalArgumentException when from is greater than to.
		JSlider slider = new JSlider(JSlider.HORIZONTAL, q.getFromValue(), q.getToValue(), q.getFromValue());
		LickertUtils.initSlider(slider);
		add(slider, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		// Takes the remaining height, so the rows stay at the top.
		add(Box.createGlue(), new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Needed after changing the children of a panel that is already shown, or the new rows are
		// not laid out.
		revalidate();
		repaint();
	}
}
