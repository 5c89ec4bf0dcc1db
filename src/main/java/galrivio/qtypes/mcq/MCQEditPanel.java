/*
 * Swing editor for a multiple-choice question with five fixed answer slots, each a checkbox
 * marking it correct beside a text field. display must be called before any user edit, because
 * every listener writes straight into displayQuestion. Text is written back when a field loses
 * focus, and only if it changed. Clicking a checkbox, or switching between the one and many radio
 * buttons, rebuilds the correct mask from all five checkboxes. In single-answer mode the
 * checkboxes share a ButtonGroup so at most one stays ticked.
 */
package galrivio.qtypes.mcq;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.resources.messages.Messages;
import galrivio.util.BaseTextArea;
import galrivio.util.BaseTextField;


public class MCQEditPanel extends JPanel implements QuestionEditPanel {
	/**
	 * The stored slot index lets the focus listener map the event source back to the question's
	 * answer position.
	 */
	static public class AnswerTextField extends BaseTextField {
		public int index;
		public AnswerTextField(int index) {
			super();
			this.index = index;
			this.setColumns(25);
		}
	}


	GridBagLayout gridBagLayout = new GridBagLayout();
	JLabel questionLabel = new JLabel();
	JTextArea questionTextArea = new BaseTextArea();
	JLabel possAnsLabel = new JLabel();
	JPanel buttonPanel = new JPanel();
	JRadioButton manyButton = new JRadioButton();
	JRadioButton oneButton = new JRadioButton();
	ButtonGroup kindButtonGroup = new ButtonGroup();
	JLabel answersLabel = new JLabel();
	/**
	 * answerFields must have the same length, since loops over one array index the other.
	 */
	JCheckBox[] answerBoxes = {
			new JCheckBox(),
			new JCheckBox(),
			new JCheckBox(),
			new JCheckBox(),
			new JCheckBox()
	};
	/**
	 * Holds the checkboxes only while in single-answer mode; it is empty in many-answer mode.
	 */
	ButtonGroup answerBoxGroup = new ButtonGroup();
	AnswerTextField[] answerFields = {
			new AnswerTextField(0),
			new AnswerTextField(1),
			new AnswerTextField(2),
			new AnswerTextField(3),
			new AnswerTextField(4),
	};
	JScrollPane questionScrollPane = new JScrollPane();

	/**
	 * Null until display runs; every listener dereferences it.
	 */
	private MCQQuestion displayQuestion;


	public MCQEditPanel() {
		// Any setup exception is printed and swallowed, so the panel can end up partly built.
		try {
			initComponents();
			initButtonHandlers();
			initChangeListeners();
		} catch (Exception e) {e.printStackTrace();}
	}

	private void initChangeListeners() {
		questionTextArea.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				String text;
				// When the stored text is null, equals returns false and the setter is called.
				if (!(text = questionTextArea.getText()).equals(displayQuestion.getQuestionText()))
					displayQuestion.setQuestionText(text);
			}
		});
		for (int i = 0; i < answerFields.length; ++i) {
			answerFields[i].addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent evt) {
					AnswerTextField source = (AnswerTextField)evt.getSource();
					String text;
					if (!(text = source.getText()).equals(displayQuestion.getAnswer(source.index)))
						displayQuestion.setAnswer(source.index, text);
				}
			});
		}

		ActionListener changeAnswerCheckboxListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) { storeCorrectMask(); }
		};
		for (int i = 0; i < answerBoxes.length; ++i)
			answerBoxes[i].addActionListener(changeAnswerCheckboxListener);
	}

	/**
	 * Reuses the existing mask array, editing it in place, when it already has five entries;
	 * otherwise a fresh array is filled. A three-entry mask, for example, is replaced by a
	 * five-entry one.
	 */
	private void storeCorrectMask() {
		boolean[] mask = displayQuestion.getCorrectMask();
		if (mask == null || mask.length != answerBoxes.length)
			mask = new boolean[answerBoxes.length];
		for (int i = 0; i < mask.length; ++i)
			mask[i] = answerBoxes[i].isSelected();
		displayQuestion.setCorrectMask(mask);
	}

	private void initButtonHandlers() {
		manyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Ungrouping comes before storing so several boxes may stay ticked and all of them
				// reach the mask.
				ungroupAnswerCheckboxes();
				displayQuestion.setHasSingleAnswer(false);
				storeCorrectMask();
			}
		});
		oneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Grouping first drops extra ticks, so the stored mask has at most one true entry.
				groupAnswerCheckboxes();
				displayQuestion.setHasSingleAnswer(true);
				storeCorrectMask();
			}
		});
	}

	private final void ungroupAnswerCheckboxes() {
		for (int i = 0; i < answerBoxes.length; ++i) {
			answerBoxGroup.remove(answerBoxes[i]);
		}
	}

	/**
	 * Only the first ticked box survives: with boxes 2 and 4 ticked, box 4 is unticked, and then
	 * every box joins the group.
	 */
	private final void groupAnswerCheckboxes() {
		int tickedCount = 0;
		for (int i = 0; i < answerBoxes.length; ++i) {
			if (tickedCount != 0)
				answerBoxes[i].setSelected(false);
			else if (answerBoxes[i].isSelected())
				++tickedCount;
			answerBoxGroup.add(answerBoxes[i]);
		}
	}

	/**
	 * Rows: 0 the label, 1 the scrolling question text spanning three columns and taking all spare
	 * space, 2 the answer-kind radio buttons, 3 to 7 a checkbox in column 1 and an answer field in
	 * column 2, with the answers label sharing row 3.
	 */
	void initComponents() throws Exception {
		questionLabel.setRequestFocusEnabled(true);
		questionLabel.setText(Messages.getString("question")+":");
		this.setLayout(gridBagLayout);
		questionTextArea.setForeground(Color.black);
		questionTextArea.setDebugGraphicsOptions(0);
		questionTextArea.setDoubleBuffered(false);
		questionTextArea.setText("");
		questionTextArea.setColumns(30);
		questionTextArea.setRows(5);
		questionTextArea.setTabSize(8);
		possAnsLabel.setRequestFocusEnabled(true);
		possAnsLabel.setText(Messages.getString("MCQEditPanel.possibleAnswers")+":");
		manyButton.setText(Messages.getString("MCQEditPanel.many"));
		oneButton.setText(Messages.getString("MCQEditPanel.one"));
		kindButtonGroup.add(oneButton);
		kindButtonGroup.add(manyButton);
		answersLabel.setText(Messages.getString("answers")+":");
		questionScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		questionScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		questionScrollPane.setAlignmentY(0.5f);

		add(questionLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));
		add(possAnsLabel,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0 ,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		add(buttonPanel,
				new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0 ,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		buttonPanel.add(oneButton, null);
		buttonPanel.add(manyButton, null);
		add(answersLabel,
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0 ,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		for (int i = 0; i < answerBoxes.length; ++i) {
			add(answerBoxes[i],
					new GridBagConstraints(1, i + 3, 1, 1, 0.0, 0.0 ,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 5, 0, 0), 0, 0));
			add(answerFields[i],
					new GridBagConstraints(2, i + 3, 1, 1, 0.0, 0.0 ,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));

		}
		add(questionScrollPane,
				new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0 ,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		questionScrollPane.getViewport().add(questionTextArea, null);
	}

	/**
	 * Programmatic setSelected fires no action events, so loading a question does not trigger
	 * storeCorrectMask or the kind handlers.
	 */
	public void display(Question q) {
		displayQuestion = (MCQQuestion)q;
		questionTextArea.setText(displayQuestion.getQuestionText());
		if (displayQuestion.hasSingleAnswer()) {
			oneButton.setSelected(true);
			groupAnswerCheckboxes();
			// setSelected(false) cannot untick a grouped box, so the previous question's tick is cleared here
			answerBoxGroup.clearSelection();
		} else {
			manyButton.setSelected(true);
			// Ungrouped boxes can each be ticked on their own, as many-answer mode needs.
			ungroupAnswerCheckboxes();
		}
		// When the mask is null or shorter than five, the remaining boxes are cleared so no tick
		// carries over from the previous question.
		boolean[] correctMask = displayQuestion.getCorrectMask();
		for (int i = 0; i < answerFields.length; ++i) {
			answerFields[i].setText(displayQuestion.getAnswer(i));
			if (correctMask != null && i < correctMask.length) {
				answerBoxes[i].setSelected(correctMask[i]);
			} else {
				answerBoxes[i].setSelected(false);
			}
		}
	}

}
