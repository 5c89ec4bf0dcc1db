package galrivio.qtypes.mcq;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import galrivio.qtypes.AnswerPanel;
import galrivio.qtypes.Question;

/**
 * Shows a multiple-choice question as the students see it: the question text, then each answer
 * in use as "1) text" beside a check box. With a single answer the boxes form a button group.
 * The boxes are disabled, since the lecturer cannot answer; the answer texts are separate labels
 * so they are not greyed out with them. The panel is rebuilt on each display.
 */
public class MCQAnswerPanel extends JPanel implements AnswerPanel {

	public MCQAnswerPanel() {
		super(new GridBagLayout());
	}

	/**
	 * @param fillAnswer true to tick the right answers; nothing is ticked when the question has
	 *            no mask (a copy without solution)
	 */
	public void display(Question question, boolean fillAnswer) {
		MCQQuestion q = (MCQQuestion) question;
		removeAll();
		add(createTextArea(q.getQuestionText()), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// The mask is null on a copy made without its solution.
		boolean[] mask = q.getCorrectMask();
		ButtonGroup group = new ButtonGroup();
		int count = q.getAnswerCount();
		for (int i = 0; i < count; i++) {
			JCheckBox box = new JCheckBox();
			box.setEnabled(false);
			// With a single answer, the group keeps at most one box selected.
			if (q.hasSingleAnswer())
				group.add(box);
			// mask[i] is within bounds, since count is at most 5 and the mask has five flags.
			box.setSelected(fillAnswer && mask != null && mask[i]);
			add(box, new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			// Numbering starts at 1. An empty slot before the last used one still shows as a bare
			// "2) ".
			add(new JLabel((i + 1) + ") " + q.getAnswer(i)), new GridBagConstraints(1, i + 1, 1, 1, 1.0, 0.0, //$NON-NLS-1$
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		}
		// Takes the remaining height, so the rows stay at the top.
		add(Box.createGlue(), new GridBagConstraints(0, count + 1, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		revalidate();
		repaint();
	}

	/**
	 * A read-only, wrapped text area that looks like a label. It is sized once, so its preferred
	 * height counts the wrapped lines before the first layout (UsePanel reads it at once).
	 * The answer panels of the other types use it too.
	 */
	public static JTextArea createTextArea(String text) {
		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setOpaque(false);
		textArea.setColumns(30);
		// The width comes from 30 columns. The height of Short.MAX_VALUE leaves the wrapped-line
		// count to depend only on that width.
		textArea.setSize(textArea.getPreferredSize().width, Short.MAX_VALUE);
		return textArea;
	}
}
