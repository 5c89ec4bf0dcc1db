/*
 * Shows a small dialog whose label holds question-count text; hovering underlines the label by
 * wrapping it in HTML and turns it blue, leaving restores the plain text, and a click opens the
 * questions dialog given to the constructor.
 */
package galrivio.gui.server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;

import galrivio.gui.StudentQuestionsDialog;

/**
 * A popup that displays the number of questions the students sent.
 * When clicked, the question dialog is displayed.
 */
public class QuestionCountPopup extends JDialog {
    private JLabel countLabel = new JLabel();
    private StudentQuestionsDialog questionsDialog;

    public QuestionCountPopup(final StudentQuestionsDialog questionsDialog, String text) {
    	this.questionsDialog = questionsDialog;
		
		initLabel();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(countLabel, BorderLayout.NORTH);
        countLabel.setText(text);
		pack();
    }
 
	/**
	 * @param text text to set in the label
	 */
	public void show(String text) {
        countLabel.setText(text);
        pack();
        setSize(getWidth(), getHeight());
        // The no-argument call resolves to the inherited show(), not this overload, so it makes
        // the resized dialog visible.
        show();
	}

	private void initLabel() {
		countLabel.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				String currentText = countLabel.getText();
				// Text that already starts with "<html>" is left alone, so repeated enter events
				// never nest the underline tags.
				if(currentText != null && !currentText.startsWith("<html>"))
				{
					String newText = "<html><u>" + currentText + "</u></html>";
					countLabel.setText(newText);
				}
				countLabel.setForeground(Color.blue);
			}
			public void mouseExited(MouseEvent e) {
				String currentText = countLabel.getText();
				if(currentText != null && currentText.startsWith("<html>"))
				{
					// Strips the 9-character "<html><u>" prefix and the 11-character "</u></html>"
					// suffix, e.g. "<html><u>3 questions</u></html>" becomes "3 questions".
					String oldText = currentText.substring(9, currentText.length() - 11);
					countLabel.setText(oldText);
				}
				countLabel.setForeground(SystemColor.textText);
			}
			public void mouseClicked(MouseEvent e) {
				questionsDialog.show();
			}
		});
	}
}
