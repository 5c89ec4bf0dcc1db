package galrivio.gui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.Socket;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import galrivio.control.AutoSessionSaver;
import galrivio.model.EditQuestionTableModel;
import galrivio.model.PreferencesSnapshot;
import galrivio.model.SentQuestionsTableModel;
import galrivio.model.ServerPreferences;
import galrivio.model.Session;
import galrivio.model.SessionFixture;
import galrivio.model.SessionManager;
import galrivio.model.StudentQuestion;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.resources.messages.Messages;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main frame's Edit and Use tabs, menus and presentation view: closing the delete dialog, the
 * session questions and the Quit questions cancels, the status bar counts a
 * new session's student questions, Stop follows the selected
 * question's state, a hidden presentation view follows a new sent-questions model, and zooming in
 * stops at the maximum zoom.
 */
public class ServerMainFrameTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One frame serves all tests, so each test sets the session it needs.
	 */
	private static ServerMainFrame frame;

	/** The main frame builds the menu bar and sets up the dispatcher on port 1981. */
	@BeforeClass
	public static void init() throws Exception {
		Messages.setLocale(Locale.ENGLISH);
		SwingUtilities.invokeAndWait(() -> frame = new ServerMainFrame());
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
		// invokeLater because the delete question is modal and would block; this thread then
		// closes it.
		SwingUtilities.invokeLater(() -> panel[0].deleteButton.doClick());
		// null accepts any question text.
		closeQuestion(null);
		assertEquals(1, model.getRowCount());
	}

	/** Closing the questions of Reset session, Restore session and Quit leaves all as it was. */
	@Test
	public void closingTheSessionAndQuitQuestionsCancels() throws Exception {
		final Session session = SessionFixture.session(null);
		SwingUtilities.invokeAndWait(() -> frame.setSession(session));
		final ServerMenuBar bar = frame.getServerMenuBar();
		SwingUtilities.invokeLater(() -> sessionItem(bar, "Reset session").doClick());
		closeQuestion("Reset the session?");
		// The fixture's first sent question still has 2 answers, so the reset did not run.
		assertEquals(2, session.getSentTableModel().getQuestionAt(0).getResult().getAnswerCount());

		File backup = tmp.newFile("other.iesn");
		SessionManager.saveSession(backup, SessionFixture.session(null));
		SwingUtilities.invokeLater(() -> sessionItem(bar, "Restore session...").doClick());
		FileDialog chooser = showing(FileDialog.class);
		// The trailing separator marks the directory; hiding the dialog ends its modal show with
		// this file set.
		chooser.setDirectory(backup.getParent() + File.separator);
		chooser.setFile(backup.getName());
		chooser.setVisible(false);
		closeQuestion("Replace the current session?");
		// The same session object shows the restore was cancelled.
		assertSame(session, frame.getSession());

		// The backup on exit fails on the folders in place of the backup files. A quit would end
		// this JVM, which Surefire reports as a failure.
		String[] keys = { ServerPreferences.SESSION_BACKUP_DIR_PROPERTY, ServerPreferences.SESSION_BACKUP_ON_EXIT_PROPERTY };
		// The snapshot puts both preferences back even if an assertion fails.
		PreferencesSnapshot saved = new PreferencesSnapshot(keys);
		try {
			File dir = tmp.newFolder();
			new File(dir, AutoSessionSaver.NAME_PREFIX + 0 + AutoSessionSaver.NAME_SUFFIX).mkdir();
			new File(dir, AutoSessionSaver.NAME_PREFIX + 1 + AutoSessionSaver.NAME_SUFFIX).mkdir();
			ServerPreferences.setProperty(keys[0], dir.getPath());
			ServerPreferences.setProperty(keys[1], true);
			SwingUtilities.invokeLater(() -> bar.quitMenuItem.doClick());
			closeQuestion("The session could not be saved");
			// With backup on exit off, Quit asks about unsaved data instead.
			ServerPreferences.setProperty(keys[1], false);
			SwingUtilities.invokeLater(() -> bar.quitMenuItem.doClick());
			closeQuestion("The session has data that is not backed up.");
			// The frame still exists, so the Quit was cancelled.
			assertTrue(frame.isDisplayable());
			// the server still takes clients
			new Socket("localhost", 1981).close();
		} finally {
			saved.restore();
		}
	}

	/** The status bar counts the student questions of a session set later, and follows them. */
	@Test
	public void statusBarFollowsTheNewSessionsStudentQuestions() throws Exception {
		final Session session = SessionFixture.session(null);
		SwingUtilities.invokeAndWait(() -> frame.setSession(session));
		session.getStudentQuestionModel().studentQuestionReceived(new StudentQuestion("Why?"), SessionFixture.client(4));
		// Lets the status bar update queued by the new question run first.
		SwingUtilities.invokeAndWait(() -> {
		});
		// 3 is the fixture's 2 student questions plus the one just received.
		SwingUtilities.invokeAndWait(() -> assertNotNull(find(frame.getContentPane(), JLabel.class, "3 student questions")));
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
		// Stops the second question of the second model, so row 1 is closed.
		second.stopQuestions(new int[] { 1 });

		final UsePanel[] panel = new UsePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new UsePanel(null, new EditQuestionTableModel(), first);
			panel[0].showPresentationFrame(0);
		});
		final PresentationFrame frame = showing(PresentationFrame.class);
		SwingUtilities.invokeAndWait(() -> {
			// Hidden before the switch, so the check below covers a hidden view.
			frame.setVisible(false);
			panel[0].setSentTableModel(second);
			panel[0].showPresentationFrame(-1);
			JComboBox combo = (JComboBox) find(frame.getContentPane(), JComboBox.class, null);
			// Lists the two questions of the new model, not the one of the first.
			assertEquals(2, combo.getItemCount());
			assertTrue(combo.getItemAt(0).toString().startsWith("Open"));

			panel[0].sentQuestionsTable.setRowSelectionInterval(0, 0);
			assertTrue(panel[0].stopButton.isEnabled());
			panel[0].sentQuestionsTable.setRowSelectionInterval(1, 1);
			assertFalse("a closed question cannot be stopped", panel[0].stopButton.isEnabled());

			// The view starts at 1.2^3; three steps in stay below 3.0, the fourth reaches it.
			JButton zoomIn = (JButton) find(frame.getContentPane(), JButton.class, "+");
			// 1.2^3 = 1.728; three steps give 1.2^6 ≈ 2.99, the fourth 1.2^7 ≈ 3.58.
			for (int i = 0; i < 3; i++) {
				zoomIn.doClick();
			}
			assertTrue(zoomIn.isEnabled());
			zoomIn.doClick();
			assertFalse(zoomIn.isEnabled());
			frame.dispose();
		});
	}

	/**
	 * Waits for the question dialog, checks that it shows the text if one is given, closes it and
	 * checks that no other dialog, such as an error, follows.
	 */
	private static void closeQuestion(String text) throws Exception {
		final JDialog shown = showing(JDialog.class);
		if (text != null) {
			JOptionPane pane = (JOptionPane) find(shown.getContentPane(), JOptionPane.class, null);
			assertTrue(pane.getMessage().toString(), pane.getMessage().toString().contains(text));
		}
		// A window closing event closes the question as its close box would.
		SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
		// Lets a dialog that follows the close appear before the check.
		SwingUtilities.invokeAndWait(() -> {
		});
		for (Window w : Window.getWindows()) {
			assertFalse("nothing follows the closed question", w instanceof Dialog && w.isShowing());
		}
	}

	/** Waits up to 5 s for a window of the type to show. */
	private static <W extends Window> W showing(Class<W> type) throws InterruptedException {
		// Polls up to 50 × 100 ms = 5 s, sleeping before each look.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shows");
	}

	/** @return the item of the Session menu that shows the text */
	private static JMenuItem sessionItem(ServerMenuBar bar, String text) {
		// Menu index 2 is Session, by the order File, Edit, Session, Window, Help.
		for (java.awt.Component c : bar.getMenu(2).getMenuComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Finds the first component of the type below the container, with the text if one is given. */
	private static java.awt.Component find(java.awt.Container c, Class<?> type, String text) {
		for (java.awt.Component child : c.getComponents()) {
			// A text may be given only when searching for labels or buttons.
			if (type.isInstance(child) && (text == null || text.equals(child instanceof JLabel ? ((JLabel) child).getText() : ((JButton) child).getText()))) {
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
