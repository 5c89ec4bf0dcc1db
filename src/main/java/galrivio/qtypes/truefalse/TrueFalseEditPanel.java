/*
 * The constructor lays out the components first and then attaches the listeners, and display must
 * be called before any focus loss or click, because both listeners write into displayQuestion,
 * which is null until then. The text is stored only when the area loses focus, so typing alone
 * changes nothing in the question. A click replaces the whole correct mask with a new two-flag
 * array in which exactly one flag is set.
 */
package galrivio.qtypes.truefalse;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.resources.messages.Messages;
import galrivio.util.BaseTextArea;

/**
 * Editor for a true/false question: the question text, stored when the area loses focus, and two
 * radio buttons telling which answer is right. Edits are written straight into the displayed
 * question. While neither answer is marked right, neither button is selected.
 */
public class TrueFalseEditPanel extends JPanel implements QuestionEditPanel {
	private JTextArea questionTextArea = new BaseTextArea();
	private JRadioButton trueButton = new JRadioButton(TrueFalseQuestion.answers[TrueFalseQuestion.TRUE_INDEX]);
	private JRadioButton falseButton = new JRadioButton(TrueFalseQuestion.answers[TrueFalseQuestion.FALSE_INDEX]);
	private ButtonGroup buttonGroup = new ButtonGroup();
	private TrueFalseQuestion displayQuestion;

	public TrueFalseEditPanel() {
		initComponents();
		initChangeListeners();
	}

	private void initChangeListeners() {
		questionTextArea.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				String text = questionTextArea.getText();
				// Comparing first means focus leaving the area without an edit does not call
				// setQuestionText.
				if (!text.equals(displayQuestion.getQuestionText()))
					displayQuestion.setQuestionText(text);
			}
		});
		// A click on the button that is already right changes nothing.
		ActionListener answerListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Both buttons share one group, so the state of trueButton alone tells which
				// answer is right; a click on False gives false here and the mask {false, true}.
				boolean trueIsRight = trueButton.isSelected();
				boolean[] mask = displayQuestion.getCorrectMask();
				// The mask is rewritten when it is missing or either flag disagrees; with {true,
				// true} and True clicked, the first flag matches but the second equals
				// trueIsRight, so it becomes {true, false}.
				if (mask == null || mask[TrueFalseQuestion.TRUE_INDEX] != trueIsRight
						|| mask[TrueFalseQuestion.FALSE_INDEX] == trueIsRight)
					displayQuestion.setCorrectMask(new boolean[] { trueIsRight, !trueIsRight });
			}
		};
		trueButton.addActionListener(answerListener);
		falseButton.addActionListener(answerListener);
	}

	private void initComponents() {
		setLayout(new GridBagLayout());
		questionTextArea.setColumns(30);
		questionTextArea.setRows(5);
		JScrollPane scroller = new JScrollPane(questionTextArea);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// The group makes the two buttons exclusive and lets display clear both at once.
		buttonGroup.add(trueButton);
		buttonGroup.add(falseButton);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(trueButton);
		buttonPanel.add(falseButton);

		add(new JLabel(Messages.getString("question") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, //$NON-NLS-1$ //$NON-NLS-2$
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		// The scroller spans both columns and its weights of 1.0 give it all the spare width and
		// height.
		add(scroller, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(new JLabel(Messages.getString("TrueFalseEditPanel.rightAnswer") + ":"), new GridBagConstraints(0, 2, 1, 1, //$NON-NLS-1$ //$NON-NLS-2$
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(buttonPanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Loads the question's text and right answer. Later edits are written back to this same
	 * question object.
	 */
	public void display(Question question) {
		displayQuestion = (TrueFalseQuestion) question;
		questionTextArea.setText(displayQuestion.getQuestionText());
		boolean[] mask = displayQuestion.getCorrectMask();
		// True wins when both flags are set; a null mask or one with neither flag set clears the
		// group, so no selection is left over from the previously displayed question.
		if (mask != null && mask[TrueFalseQuestion.TRUE_INDEX])
			trueButton.setSelected(true);
		else if (mask != null && mask[TrueFalseQuestion.FALSE_INDEX])
			falseButton.setSelected(true);
		else
			buttonGroup.clearSelection();
	}
}
