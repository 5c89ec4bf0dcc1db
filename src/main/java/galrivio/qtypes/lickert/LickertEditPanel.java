/*
 * Swing editor for a Likert question, with a text area for the question text, two integer fields
 * for the lower and upper scale bounds, and a slider that previews the chosen range. display loads
 * a question into the widgets and keeps it as displayQuestion. Focus-lost listeners then write
 * edits straight back into that same object, so display must run before the user can edit, or the
 * listeners dereference null. Range edits are reordered so from never exceeds to, and the slider
 * bounds follow the question.
 */
package galrivio.qtypes.lickert;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.resources.messages.Messages;
import galrivio.util.BaseTextArea;

public class LickertEditPanel extends JPanel implements QuestionEditPanel {
	private JTextArea questionTextArea = new BaseTextArea();
	/**
	 * The "#" pattern shows values without decimals, and the range listener truncates any parsed
	 * value with intValue.
	 */
	private JFormattedTextField fromField = new JFormattedTextField(
			new DecimalFormat("#"));
	private JFormattedTextField toField = new JFormattedTextField(
			new DecimalFormat("#"));
	private JSlider previewSlider = new JSlider();
	/**
	 * The question currently being edited, changed in place by the listeners, and null until
	 * display is called.
	 */
	private LickertQuestion displayQuestion;

	public LickertEditPanel() {
		// A failure while building is only printed, so the panel may then be partly built and
		// without listeners.
		try {
			initComponents();
			initChangeListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initChangeListeners() {
		questionTextArea.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				String s;
				// The question is only written when the text really changed.
				if (!(s = questionTextArea.getText()).equals(displayQuestion
						.getQuestionText())) {
					displayQuestion.setQuestionText(s);
				}
			}
		});

		// One listener is shared by both fields, so leaving either field re-checks the whole pair.
		FocusAdapter rangeListener = new FocusAdapter() {
			public void focusLost(FocusEvent evt) {

				// If text does not parse, commitEdit throws and the field keeps its last valid
				// value, which is then used below; a failure in fromField also skips the commit of
				// toField.
				try {
					fromField.commitEdit();
					toField.commitEdit();
				} catch (ParseException e) {
					//here we just throw away the exception
				}

				int from = ((Number) fromField.getValue()).intValue();
				int to = ((Number) toField.getValue()).intValue();

				// Reversed bounds are swapped and written back, for example 7 and 3 become 3 and 7
				// in both the fields and the question.
				if (from > to) {
					int temp = to;
					to = from;
					from = temp;

					fromField.setValue(new Integer(from));
					toField.setValue(new Integer(to));
				}
				// Question and slider are only updated when a bound differs from the stored one.
				if (from != displayQuestion.getFromValue()
						|| to != displayQuestion.getToValue()) {
					displayQuestion.setFromValue(from);
					displayQuestion.setToValue(to);
					previewSlider.setMinimum(from);
					previewSlider.setMaximum(to);
				}
			}
		};

		fromField.addFocusListener(rangeListener);
		toField.addFocusListener(rangeListener);
	}

	public void display(Question question) {
		displayQuestion = (LickertQuestion) question;
		questionTextArea.setText(displayQuestion.getQuestionText());
		fromField.setValue(new Integer(displayQuestion.getFromValue()));
		previewSlider.setMinimum(displayQuestion.getFromValue());
		toField.setValue(new Integer(displayQuestion.getToValue()));
		previewSlider.setMaximum(displayQuestion.getToValue());
	}

	/**
	 * Builds a four-row GridBag layout with the question label, the text area spanning both
	 * columns, the range row and the preview row.
	 */
	void initComponents() throws Exception {
		this.setLayout(new GridBagLayout());

		JScrollPane scroller = new JScrollPane(questionTextArea);
		scroller
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroller
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// Question
		questionTextArea.setText("");
		questionTextArea.setColumns(30);
		questionTextArea.setRows(5);
		questionTextArea.setTabSize(8);

		// Range values
		fromField.setValue(new Integer(1));
		fromField.setColumns(2);
		fromField.setHorizontalAlignment(SwingConstants.RIGHT);
		toField.setValue(new Integer(6));
		toField.setColumns(2);

		JPanel rangePanel = new JPanel();
		rangePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		rangePanel.add(fromField, null);
		rangePanel.add(new JLabel("-"), null);
		rangePanel.add(toField, null);

		//Preview
		LickertUtils.initSlider(previewSlider);
		JPanel previewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		previewPanel.add(previewSlider);

		//add components to lickert edit panel
		this.add(new JLabel(Messages.getString("question") + ":"),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

		// Weights of 1.0 on both axes give the text area all extra space when the panel is
		// resized.
		this
				.add(scroller, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		this
				.add(new JLabel(Messages.getString("LickertEditPanel.range") //$NON-NLS-1$
						+ ":"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));
		this.add(rangePanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.add(new JLabel(Messages.getString("preview") + ":"),
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		this.add(previewPanel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
	}
}
