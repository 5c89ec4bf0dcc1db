/*
 * Runs the server's start class with standard output captured, then checks the log line, the shown
 * main frame's title, menus and tabs, and counts a real socket client and the student questions it
 * sends. The helpers below walk the Swing tree: find returns the first component of a class,
 * collectTexts gathers every visible text, and waitForLabel polls those texts while the server
 * handles the client's input on its own.
 */
package galrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import galrivio.gui.server.ServerMainFrame;
import galrivio.model.StudentQuestion;
import galrivio.net.ServerDispatcher;

import org.junit.Test;

/**
 * Starts the server as its start class does, under Xvfb, and checks what the start shows.
 */
public class StartupTest {

	@Test
	public void startShowsMainWindowAndListens() throws Exception {
		// The real console is kept so it can be put back however main ends.
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer at once, so the check below sees the log
		// without an explicit flush.
		System.setOut(new PrintStream(log, true));
		try {
			StartServerGUI.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// The log is checked only after System.out is restored, so a failure message goes to the
		// real console.
		assertTrue("log lines on the console", log.toString().contains("[galrivio] Starting the server"));

		ServerMainFrame frame = null;
		// Frame.getFrames returns every frame the JVM has made; if more than one is a
		// ServerMainFrame, the loop keeps the last.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof ServerMainFrame) {
				frame = (ServerMainFrame) f;
			}
		}
		assertNotNull(frame);
		assertTrue(frame.isShowing());
		assertEquals("Untitled", frame.getTitle());

		JMenuBar menuBar = frame.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			menus.add(menuBar.getMenu(i).getText());
		}
		// Comparing the list's toString checks both the menu titles and their order in one
		// assertion.
		assertEquals("[File, Edit, Session, Window, Help]", menus.toString());

		// The search is depth first, so this is the first tabbed pane met below the content pane.
		JTabbedPane tabs = (JTabbedPane) find(frame.getContentPane(), JTabbedPane.class);
		assertEquals("Use", tabs.getTitleAt(0));
		assertEquals("Edit", tabs.getTitleAt(1));

		// The server listens on port 1981, and the status bar counts the client.
		Socket client = new Socket("127.0.0.1", 1981);
		try {
			// The server accepts and counts clients on its own thread, so the count is polled: at
			// most 50 rounds of 100 ms, ending early once it is above 0.
			for (int i = 0; i < 50 && ServerDispatcher.getInstance().getClientCount() == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(1, ServerDispatcher.getInstance().getClientCount());
			// The empty task returns only after every event queued on the Swing thread before it
			// has run, so the texts read next are no older than those events.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			List<String> texts = new ArrayList<String>();
			collectTexts(frame, texts);
			assertTrue(texts.toString(), texts.contains("1 client connected"));
			assertTrue(texts.toString(), texts.contains("0 student questions"));
			for (String text : texts) {
				// The pattern matches any text holding a run of word characters or dots between
				// two exclamation marks; no label may contain one.
				assertFalse("unreadable label " + text, text.matches(".*![\\w.]+!.*"));
			}

			// A student's questions are counted in the status bar.
			ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream());
			out.writeObject(new StudentQuestion("Why?"));
			// Without the flush the object could stay buffered on the client and never reach the
			// server.
			out.flush();
			// The text is singular for one question and plural for two, so both forms are checked.
			assertTrue(waitForLabel(frame, "1 student question"));
			out.writeObject(new StudentQuestion("How?"));
			out.flush();
			assertTrue(waitForLabel(frame, "2 student questions"));
		} finally {
			client.close();
		}
	}

	/** Waits up to 5 s for a label or button below the frame to show the text. */
	private static boolean waitForLabel(ServerMainFrame frame, String text) throws Exception {
		// Texts are collected anew in each round, because the labels change while the test waits.
		for (int i = 0; i < 50; i++) {
			List<String> texts = new ArrayList<String>();
			collectTexts(frame, texts);
			if (texts.contains(text)) {
				return true;
			}
			Thread.sleep(100);
		}
		// Returning false instead of throwing lets the caller's assertTrue report the failure.
		return false;
	}

	private static Component find(Container container, Class<?> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return c;
			}
			// A nested container is searched only when it holds a match, and the first match found
			// is returned.
			if (c instanceof Container && find((Container) c, type) != null) {
				return find((Container) c, type);
			}
		}
		return null;
	}

	/** Collects the texts of all labels, buttons and menu items below the component. */
	private static void collectTexts(Component c, List<String> texts) {
		if (c instanceof JLabel && ((JLabel) c).getText() != null) {
			texts.add(((JLabel) c).getText());
		}
		if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null) {
			texts.add(((AbstractButton) c).getText());
		}
		if (c instanceof ServerMainFrame) {
			collectTexts(((ServerMainFrame) c).getJMenuBar(), texts);
		}
		// A JMenu keeps its items in a popup rather than as its own children, so getMenuComponents
		// is used for menus and getComponents for other containers.
		Component[] children = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents()
				: (c instanceof Container) ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			collectTexts(child, texts);
		}
		// Tab titles are not components, so they are read from the tabbed pane after its children.
		if (c instanceof JTabbedPane) {
			for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++) {
				texts.add(((JTabbedPane) c).getTitleAt(i));
			}
		}
	}
}
