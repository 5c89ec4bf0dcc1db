package galrivio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import galrivio.control.ClientEventListener;
import galrivio.gui.server.ServerStudentQuestionsDialog;
import galrivio.net.ServerDispatcher;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

/**
 * Student questions and their ratings through ServerStudentQuestionTableModel as ServerDispatcher
 * and ServerCommunicator join it, with socket clients of the test speaking object streams.
 */
public class ServerStudentQuestionTableModelTest {
	/**
	 * Static because the dispatcher singleton is initialised with it only once, in setUpClass.
	 */
	private static ServerStudentQuestionTableModel model;
	/**
	 * Each client is an array of its output stream and input stream; JUnit makes a new instance
	 * per test, so these lists hold only the current test's clients.
	 */
	private final List clients = new ArrayList();
	private final List sockets = new ArrayList();
	/**
	 * Preference values from before the test, written back in tearDown.
	 */
	private boolean oldMultiple, oldRating;

	@BeforeClass
	public static void setUpClass() throws Exception {
		Messages.setLocale(Locale.ENGLISH);
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
		model = new ServerStudentQuestionTableModel();
		// The connection callbacks do nothing, and the model is passed as both of the last two
		// arguments of init.
		ServerDispatcher.getInstance().init(new ClientEventListener() {
			public void clientConnected(ClientRecord clientRecord) {
			}

			public void clientDisconnected(ClientRecord clientRecord) {
			}
		}, null, model, model);
	}

	@Before
	public void setUp() {
		oldMultiple = ServerPreferences.getBooleanProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY);
		oldRating = ServerPreferences.getBooleanProperty(ServerPreferences.ENABLE_STUDENT_QUESTION_RATINGS);
		// Switched on for every test; one test connects two clients from the same local address.
		ServerPreferences.setProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, true);
	}

	@After
	public void tearDown() throws Exception {
		try {
			// Closing the sockets and then waiting for a client count of 0 lets the next test
			// start from a known count; the finally block restores the preferences even if the
			// wait times out.
			for (Iterator it = sockets.iterator(); it.hasNext();) {
				((Socket) it.next()).close();
			}
			await(new Callable() {
				public Object call() {
					return Boolean.valueOf(ServerDispatcher.getInstance().getClientCount() == 0);
				}
			});
		} finally {
			ServerPreferences.setProperty(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, oldMultiple);
			ServerPreferences.setProperty(ServerPreferences.ENABLE_STUDENT_QUESTION_RATINGS, oldRating);
		}
	}

	/** Connects a client; returns its output and input streams. */
	private Object[] connect() throws Exception {
		// The count is read before connecting, so the wait below ends only once the server has
		// registered this client.
		final int count = ServerDispatcher.getInstance().getClientCount();
		Socket socket = new Socket("127.0.0.1", 1981);
		sockets.add(socket);
		// A 5 s read timeout makes a missing message fail the read instead of hanging the test.
		socket.setSoTimeout(5000);
		// The ObjectInputStream constructor blocks until it reads the peer's stream header, so
		// this side's header is flushed first; otherwise both ends could wait for each other.
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		Object[] client = { out, new ObjectInputStream(socket.getInputStream()) };
		clients.add(client);
		await(new Callable() {
			public Object call() {
				return Boolean.valueOf(ServerDispatcher.getInstance().getClientCount() > count);
			}
		});
		return client;
	}

	private static void send(Object[] client, Object message) throws Exception {
		ObjectOutputStream out = (ObjectOutputStream) client[0];
		out.writeObject(message);
		out.flush();
	}

	private static Object read(Object[] client) throws Exception {
		return ((ObjectInputStream) client[1]).readObject();
	}

	/** Polls up to 5 s until the condition holds. */
	private static void await(Callable condition) throws Exception {
		// Polls every 20 ms, and the assertion fails once the 5 s deadline has passed.
		long end = System.currentTimeMillis() + 5000;
		while (!((Boolean) condition.call()).booleanValue()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static void awaitRows(final int rows) throws Exception {
		await(new Callable() {
			public Object call() {
				return Boolean.valueOf(model.getRowCount() >= rows);
			}
		});
	}

	/** The listed question with the text. */
	private static StudentQuestion listed(String text) {
		// Returns the first question with equal text; each test uses texts of its own, so the
		// match is unique.
		for (Iterator it = model.getQuestionList().iterator(); it.hasNext();) {
			StudentQuestion question = (StudentQuestion) it.next();
			if (question.getQuestionText().equals(text)) {
				return question;
			}
		}
		throw new AssertionError("not listed: " + text);
	}

	@Test
	public void receivedQuestionIsListedAndCounted() throws Exception {
		int rows = model.getRowCount();
		send(connect(), new StudentQuestion("Why is the sky blue?"));
		awaitRows(rows + 1);
		assertEquals(rows + 1, model.getRowCount());
		assertEquals("Why is the sky blue?", model.getValueAt(rows, 1));
		// A new question starts with a rating count of 0 in column 0; its text is in column 1.
		assertEquals(new Integer(0), model.getValueAt(rows, 0));
		List list = model.getQuestionList();
		assertEquals("Why is the sky blue?", ((StudentQuestion) list.get(rows)).getQuestionText());
		// Clearing the returned list leaves the model's rows as they were, which the next
		// assertion checks.
		list.clear();
		assertEquals(rows + 1, model.getRowCount());
	}

	@Test
	public void ratingOnPassesQuestionOnAndCountsEachClientOnce() throws Exception {
		ServerPreferences.setProperty(ServerPreferences.ENABLE_STUDENT_QUESTION_RATINGS, true);
		int rows = model.getRowCount();
		Object[] a = connect(), b = connect();
		send(a, new StudentQuestion("rate me"));
		awaitRows(rows + 1);
		final StudentQuestion question = listed("rate me");
		assertEquals("+0 (0)", question.getRatingString());
		// With ratings on, every connected client, sender a included, receives the question with
		// the id the server gave it.
		for (Iterator it = clients.iterator(); it.hasNext();) {
			StudentQuestion received = (StudentQuestion) read((Object[]) it.next());
			assertEquals(question.getId(), received.getId());
			assertEquals("rate me", received.getQuestionText());
		}
		// Client b rates once and client a twice; the expected total of 2 means a's second rating
		// is not counted.
		send(b, new StudentQuestionRating(question.getId(), 1));
		send(a, new StudentQuestionRating(question.getId(), 1));
		send(a, new StudentQuestionRating(question.getId(), 1));
		// a's question after a's ratings: once it is listed, a's ratings are handled
		send(a, new StudentQuestion("after ratings"));
		awaitRows(rows + 2);
		// Waiting until the rating reaches 2 shows that both counted ratings arrived; the equality
		// check after it shows there was no third.
		await(new Callable() {
			public Object call() {
				return Boolean.valueOf(question.getRating() >= 2);
			}
		});
		assertEquals(2, question.getRating());
		assertEquals("+2 (2)", question.getRatingString());
	}

	@Test
	public void ratingOffNeitherPassesOnNorCounts() throws Exception {
		ServerPreferences.setProperty(ServerPreferences.ENABLE_STUDENT_QUESTION_RATINGS, false);
		int rows = model.getRowCount();
		Object[] a = connect();
		send(a, new StudentQuestion("not rated"));
		awaitRows(rows + 1);
		StudentQuestion question = listed("not rated");
		// With ratings off, this rating must be ignored; the following question and the "marker"
		// broadcast make sure the server has handled it before the checks.
		send(a, new StudentQuestionRating(question.getId(), 1));
		send(a, new StudentQuestion("after rating"));
		awaitRows(rows + 2);
		ServerDispatcher.getInstance().sendMessage("marker");
		// The first object a reads is the marker, not its own question, so with ratings off the
		// question was not passed on.
		assertEquals("marker", read(a));
		assertEquals(0, question.getRating());
		assertEquals("+0 (0)", question.getRatingString());
	}

	@Test
	public void dialogSortsByRatingDescendingThenQuestion() throws Exception {
		ServerPreferences.setProperty(ServerPreferences.ENABLE_STUDENT_QUESTION_RATINGS, true);
		int rows = model.getRowCount();
		Object[] a = connect();
		// Sent out of sorted order, so the expected order can only come from the dialog's sorting.
		String[] texts = { "sort d", "sort c", "sort a", "sort b" };
		for (int i = 0; i < texts.length; i++) {
			send(a, new StudentQuestion(texts[i]));
		}
		awaitRows(rows + 4);
		// Ratings become d = -1, c = +1, b = +1 and a = 0, so the expected order is b and c
		// (rating 1, ordered by text), then a (0), then d (-1).
		send(a, new StudentQuestionRating(listed("sort d").getId(), -1));
		send(a, new StudentQuestionRating(listed("sort c").getId(), 1));
		send(a, new StudentQuestionRating(listed("sort b").getId(), 1));
		send(a, new StudentQuestion("after ratings"));
		awaitRows(rows + 5);
		// Listeners from before the dialog, so the finally block removes only those the dialog
		// added.
		List listeners = Arrays.asList(model.getTableModelListeners());
		ServerStudentQuestionsDialog dialog = new ServerStudentQuestionsDialog(null, model);
		try {
			Container pane = dialog.getContentPane();
			// The table is reached as the view of the scroll pane that is the first component of
			// the content pane.
			JTable table = (JTable) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
			List order = new ArrayList();
			for (int row = 0; row < table.getRowCount(); row++) {
				Object text = table.getValueAt(row, 1);
				// Rows from earlier tests are also shown; only this test's texts are kept.
				if (Arrays.asList(texts).contains(text)) {
					order.add(text);
				}
			}
			assertEquals(Arrays.asList(new String[] { "sort b", "sort c", "sort a", "sort d" }), order);
		} finally {
			dialog.dispose();
			// the dialog's sorter would go on hearing the model, which later tests fill
			TableModelListener[] all = model.getTableModelListeners();
			for (int i = 0; i < all.length; i++) {
				if (!listeners.contains(all[i])) {
					model.removeTableModelListener(all[i]);
				}
			}
		}
	}
}
