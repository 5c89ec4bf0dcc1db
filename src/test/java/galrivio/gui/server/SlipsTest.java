package galrivio.gui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import galrivio.control.ClientEventListener;
import galrivio.model.ClientRecord;
import galrivio.model.EditQuestionTableModel;
import galrivio.model.SentQuestionsTableModel;
import galrivio.model.ServerStudentQuestionTableModel;
import galrivio.net.ServerDispatcher;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The slips mended in the Edit and Use tabs and the presentation view: closing the delete
 * dialog cancels, Stop follows the selected question's state, a hidden presentation view follows
 * a new sent-questions model, and zooming in stops at the maximum zoom.
 */
public class SlipsTest {

	@BeforeClass
	public static void init() throws Exception {
		Messages.setLocale(Locale.ENGLISH);
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
		ServerDispatcher.getInstance().init(new ClientEventListener() {
			public void clientConnected(ClientRecord c) {
			}

			public void clientDisconnected(ClientRecord c) {
			}
		}, null, new ServerStudentQuestionTableModel(), new ServerStudentQuestionTableModel());
	}

	@Test
	public void closingTheDeleteDialogCancels() throws Exception {
		final EditQuestionTableModel model = new EditQuestionTableModel();
		model.addQuestion(new MCQQuestion());
		final EditPanel[] panel = new EditPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new EditPanel(null, model);
			panel[0].questionEditTable.setRowSelectionInterval(0, 0);
		});
		SwingUtilities.invokeLater(() -> panel[0].deleteButton.doClick());
		JDialog dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		assertNotNull("the delete dialog asks first", dialog);
		final JDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(1, model.getRowCount());
	}

	@Test
	public void stopFollowsStateAndHiddenPresentationFollowsNewModel() throws Exception {
		final SentQuestionsTableModel first = new SentQuestionsTableModel();
		first.sendQuestion(new MCQQuestion(), false, 0, 0);
		final SentQuestionsTableModel second = new SentQuestionsTableModel();
		LickertQuestion open = new LickertQuestion();
		open.setName("Open");
		second.sendQuestion(open, false, 0, 0);
		LickertQuestion closed = new LickertQuestion();
		closed.setName("Closed");
		second.sendQuestion(closed, false, 0, 0);
		second.stopQuestions(new int[] { 1 });

		final UsePanel[] panel = new UsePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new UsePanel(null, new EditQuestionTableModel(), first);
			panel[0].showPresentationFrame(0);
		});
		final PresentationFrame frame = presentationFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(false);
			panel[0].setSentTableModel(second);
			panel[0].showPresentationFrame(-1);
			JComboBox combo = (JComboBox) find(frame.getContentPane(), JComboBox.class, null);
			assertEquals(2, combo.getItemCount());
			assertTrue(combo.getItemAt(0).toString().startsWith("Open"));

			panel[0].sentQuestionsTable.setRowSelectionInterval(0, 0);
			assertTrue(panel[0].stopButton.isEnabled());
			panel[0].sentQuestionsTable.setRowSelectionInterval(1, 1);
			assertFalse("a closed question cannot be stopped", panel[0].stopButton.isEnabled());

			// The view starts at 1.2^3; three steps in stay below 3.0, the fourth reaches it.
			JButton zoomIn = (JButton) find(frame.getContentPane(), JButton.class, "+");
			for (int i = 0; i < 3; i++) {
				zoomIn.doClick();
			}
			assertTrue(zoomIn.isEnabled());
			zoomIn.doClick();
			assertFalse(zoomIn.isEnabled());
			frame.dispose();
		});
	}

	private static PresentationFrame presentationFrame() {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof PresentationFrame) {
				return (PresentationFrame) f;
			}
		}
		throw new AssertionError("no presentation view");
	}

	/** Finds the first component of the type below the container, with the text if one is given. */
	private static java.awt.Component find(java.awt.Container c, Class<?> type, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
				return child;
			}
			if (child instanceof java.awt.Container) {
				java.awt.Component found = find((java.awt.Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
