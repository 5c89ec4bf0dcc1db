package galrivio.qtypes.truefalse;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;
import galrivio.qtypes.mcq.MCQAnswerPanel;

/**
 * Shows a true/false question as the students see it: the question text, then "True" and
 * "False" beside two radio buttons. The buttons are disabled, since the lecturer cannot answer;
 * the answer texts are separate labels so they are not greyed out with them. The panel is
 * rebuilt on each display.
 */
public class TrueFalseAnswerPanel extends JPanel implements AnswerPanel {

	public TrueFalseAnswerPanel() {
		super(new GridBagLayout());
	}

	/**
	 * @param fillAnswer true to select the right answer; nothing is selected when the question
	 *            has no mask (a copy without solution) or no answer is marked right
	 */
	public void display(Question question, boolean fillAnswer) {
		// Clearing first makes a repeated display replace the earlier rows instead of adding more.
		removeAll();
		add(MCQAnswerPanel.createTextArea(question.getQuestionText()), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		boolean[] mask = question.getCorrectMask();
		// A new group for each display, so the buttons removed above are not left in a group that
		// is still used.
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < TrueFalseQuestion.NOFANSWERS; i++) {
			JRadioButton button = new JRadioButton();
			button.setEnabled(false);
			group.add(button);
			// The mask is read only when filling and when it exists. Its index i is the answer
			// index, the same as the label's.
			button.setSelected(fillAnswer && mask != null && mask[i]);
			add(button, new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			add(new JLabel(question.getAnswer(i)), new GridBagConstraints(1, i + 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		}
		// Takes the remaining height, so the rows stay at the top.
		add(Box.createGlue(), new GridBagConstraints(0, TrueFalseQuestion.NOFANSWERS + 1, 2, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// revalidate is needed after changing the children of a visible container; repaint clears
		// what the removed components drew.
		revalidate();
		repaint();
	}
}
