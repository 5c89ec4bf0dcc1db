package galrivio.qtypes.rating;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.qtypes.mcq.MCQAnswerPanel;

/**
 * Shows a rating question as the students see it: the comment, then each item in use as
 * "1) text" beside a spinner over the scale, starting at its lowest value (spinners, as in
 * RatingEditPanel). The panel is rebuilt on each display.
 */
public class RatingAnswerPanel extends JPanel implements AnswerPanel {

	public RatingAnswerPanel() {
		super(new GridBagLayout());
	}

	/**
	 * @param fillAnswer ignored: the question has no solution to show
	 */
	public void display(Question question, boolean fillAnswer) {
		RatingQuestion q = (RatingQuestion) question;
		removeAll();
		// The comment, not a question text, fills the top row across both columns.
		add(MCQAnswerPanel.createTextArea(q.getCommentText()), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Items start at grid row 1, below the comment, and the glue takes row count + 1.
		int count = q.getItemCount();
		for (int i = 0; i < count; i++) {
			add(new JLabel((i + 1) + ") " + q.getItemText(i)), new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0, //$NON-NLS-1$
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
			// The start value is the lowest value. SpinnerNumberModel throws
			// IllegalArgumentException when from is greater than to.
			add(new JSpinner(new SpinnerNumberModel(q.getFromValue(), q.getFromValue(), q.getToValue(), 1)),
					new GridBagConstraints(1, i + 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		}
		// Takes the remaining height, so the rows stay at the top.
		add(Box.createGlue(), new GridBagConstraints(0, count + 1, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		revalidate();
		repaint();
	}
}
