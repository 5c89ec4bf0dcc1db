/*
 * Swing editor for a rating question, with a comment area, a from-to scale range and five item
 * text fields, each paired with a spinner. display stores the question and loads it into the
 * widgets. Focus-lost listeners then write each edit straight back to that same object, so display
 * must run before any field can lose focus, or the listeners hit a null question. A change to the
 * range resets every spinner's bounds to the new scale.
 */
package galrivio.qtypes.rating;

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
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionEditPanel;
import galrivio.qtypes.mcq.MCQEditPanel.AnswerTextField;
import galrivio.resources.messages.Messages;
import galrivio.util.BaseTextArea;

public class RatingEditPanel extends JPanel implements QuestionEditPanel {
  private JTextArea commentTextArea = new BaseTextArea();
  /**
   * The "#" pattern shows and parses whole numbers with no grouping or decimals.
   */
  private JFormattedTextField fromField = new JFormattedTextField(new DecimalFormat("#"));
  private JFormattedTextField toField = new JFormattedTextField(new DecimalFormat("#"));
  /**
   * One spinner per item field. The 1 to 99 bounds and the value 77 last only until
   * updateSpinnerRanges resets them, which display always calls.
   */
  private JSpinner[] itemSpinners = new JSpinner[]{
      new JSpinner(new SpinnerNumberModel(77,1,99,1)),
      new JSpinner(new SpinnerNumberModel(77,1,99,1)),
      new JSpinner(new SpinnerNumberModel(77,1,99,1)),
      new JSpinner(new SpinnerNumberModel(77,1,99,1)),
      new JSpinner(new SpinnerNumberModel(77,1,99,1))};
  /**
   * Each field is built with its position, which the shared focus logic reads back as src.index to
   * pick the item text to update.
   */
  private AnswerTextField[] itemFields = new AnswerTextField[]{
      new AnswerTextField(0),new AnswerTextField(1),new AnswerTextField(2),
      new AnswerTextField(3),new AnswerTextField(4)};
  private JScrollPane commentScrollPane = new JScrollPane();
  private RatingQuestion displayQuestion;

  /**Construct the panel*/
  public RatingEditPanel() {
    // Any setup failure is printed and swallowed, which can leave the panel partly built.
    try {
      initComponents();
      initChangeListeners();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void initChangeListeners() {
    commentTextArea.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        String newComment = commentTextArea.getText();
        // The question is written only when the text actually differs, so moving focus in and out
        // changes nothing.
        if (!newComment.equals(displayQuestion.getCommentText())) {
          displayQuestion.setCommentText(newComment);
        }
      }
    });
    // One listener serves both range fields, so leaving either field recommits and rechecks the
    // whole range.
    FocusAdapter rangeListener = new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          fromField.commitEdit();
          toField.commitEdit();
        } catch (ParseException pe) {}
        // ignore errors here, since field will
        // reset to old legal value if not parsable
        int low = ((Number)fromField.getValue()).intValue();
        int high = ((Number)toField.getValue()).intValue();
        // A reversed range is swapped rather than rejected: from 7 and to 3 become low 3 and high
        // 7, and both fields are rewritten to show that.
        if (low > high) {
          int temp = low;
          low = high;
          high = temp;
          fromField.setValue(new Integer(low));
          toField.setValue(new Integer(high));
        }
        // Only a real change reaches the question. It also resets the spinners, so tabbing through
        // unchanged range fields keeps the spinner values.
        if (low != displayQuestion.getFromValue() ||
             high != displayQuestion.getToValue()) {
          displayQuestion.setFromValue(low);
          displayQuestion.setToValue(high);
          updateSpinnerRanges(low,high);
        }
      }
    };
    fromField.addFocusListener(rangeListener);
    toField.addFocusListener(rangeListener);
    for (int i = 0; i < itemFields.length; i++) {
      itemFields[i].addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
          AnswerTextField src = (AnswerTextField)e.getSource();
          String newText = src.getText();
          if (!newText.equals(displayQuestion.getItemText(src.index))) {
            displayQuestion.setItemText(src.index,newText);
          }
        }});
    }
  }

  /**
   * Every spinner gets the new bounds and its value is reset to low, discarding earlier spinner
   * values. The value is set last, and it lies within the new bounds because callers pass low <=
   * high.
   */
  private void updateSpinnerRanges(int low, int high) {
    Integer lowInt = new Integer(low);
    Integer highInt = new Integer(high);
    for (int i = 0; i < itemSpinners.length; i++) {
      SpinnerNumberModel sm = (SpinnerNumberModel)itemSpinners[i].getModel();
      sm.setMinimum(lowInt);
      sm.setMaximum(highInt);
      sm.setValue(lowInt);
    }
  }

  /**Component initialization*/
  void initComponents() throws Exception {
    // Grid layout: row 0 holds the comment label, row 1 the comment, and row 2 the scale label and
    // range. Rows 3 to 7 hold the item fields in column 1 and the spinners in column 2. The items
    // label shares row 3 in column 0.
    setLayout(new GridBagLayout());
    commentTextArea.setColumns(30);
    commentTextArea.setRows(5);
    commentScrollPane.getViewport().add(commentTextArea);
    commentScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    commentScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    fromField.setValue(new Integer(1));
    fromField.setColumns(2);
    fromField.setHorizontalAlignment(SwingConstants.RIGHT);
    toField.setValue(new Integer(6));
    toField.setColumns(2);
    JPanel rangePanel = new JPanel();
    rangePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    rangePanel.add(fromField);
    rangePanel.add(new JLabel("-"));
    rangePanel.add(toField);
    this.add(new JLabel(Messages.getString("comment") + ":"),
        new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(commentScrollPane,
        new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    this.add(new JLabel(Messages.getString("RatingEditPanel.scale") + ":"),
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(rangePanel,
        new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    this.add(new JLabel(Messages.getString("items") + ":"),
        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    for (int i = 0; i < itemFields.length; i++) {
      this.add(itemFields[i],
          new GridBagConstraints(1,i+3,1,1,1.0,0.0
              , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
      this.add(itemSpinners[i],
          new GridBagConstraints(2,i+3,1,1,0.0,0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

    }
  }

  /**
   * Passing anything but a RatingQuestion throws ClassCastException. Values are set
   * programmatically, which fires no focus listener, so loading does not write back to the
   * question.
   */
  public void display(Question q) {
    displayQuestion = (RatingQuestion)q;
    commentTextArea.setText(displayQuestion.getCommentText());
    int fromVal = displayQuestion.getFromValue();
    fromField.setValue(new Integer(fromVal));
    int toVal = displayQuestion.getToValue();
    toField.setValue(new Integer(toVal));
    // Spinners are reset to the scale's low value; their values are not read from the question.
    updateSpinnerRanges(fromVal,toVal);
    // Exactly five item texts are read, so the question must answer getItemText for indices 0 to
    // 4.
    for (int i = 0; i < itemFields.length; i++) {
      itemFields[i].setText(displayQuestion.getItemText(i));
    }
  }
}
