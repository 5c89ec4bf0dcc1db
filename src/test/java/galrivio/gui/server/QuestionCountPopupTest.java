/*
 * Shows a QuestionCountPopup for a student questions dialog and sends mouse events to its label to
 * check the text, the underline while hovered and that a click opens the dialog.
 */
package galrivio.gui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import galrivio.gui.StudentQuestionsDialog;
import galrivio.model.StudentQuestionTableModel;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

/**
 * QuestionCountPopup shows its text, underlines it while the mouse is over it, and a click on it
 * opens the student questions dialog.
 */
public class QuestionCountPopupTest {
	private StudentQuestionsDialog dialog;
	private QuestionCountPopup popup;

	private static void mouse(JLabel label, int id) {
		// A synthetic event at (1, 1) with one click and no modifiers goes straight to the label's
		// own listeners.
		label.dispatchEvent(new MouseEvent(label, id, System.currentTimeMillis(), 0, 1, 1, 1, false));
	}

	@Test
	public void showsTextAndClickOpensDialog() throws Exception {
		Messages.setLocale(Locale.ENGLISH);
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
		try {
			// The popup and dialog are made and checked on the Swing thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					dialog = new StudentQuestionsDialog(null, GlobalProperties.APP_SERVER,
							new StudentQuestionTableModel());
					// show replaces the text given to the constructor.
					popup = new QuestionCountPopup(dialog, "1 student question");
					popup.show("3 student questions");
					JLabel label = (JLabel) popup.getContentPane().getComponent(0);
					assertTrue(popup.isShowing());
					assertEquals("3 student questions", label.getText());
					mouse(label, MouseEvent.MOUSE_ENTERED);
					assertEquals("<html><u>3 student questions</u></html>", label.getText());
					mouse(label, MouseEvent.MOUSE_EXITED);
					assertEquals("3 student questions", label.getText());
					assertFalse(dialog.isShowing());
					mouse(label, MouseEvent.MOUSE_CLICKED);
					assertTrue(dialog.isShowing());
				}
			});
		} finally {
			// Both windows are disposed on the Swing thread even after a failed assertion; either
			// may still be null if building it failed.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if (popup != null) {
						popup.dispose();
					}
					if (dialog != null) {
						dialog.dispose();
					}
				}
			});
		}
	}
}
