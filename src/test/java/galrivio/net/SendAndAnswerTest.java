/*
 * Runs the server side end to end: one dispatcher and one sent-questions model are started for the
 * whole class, and each test opens its own `Client` connections to loopback port 1981. The
 * listener fills the two shared lists from server threads, so tests poll them with `waitFor`
 * rather than checking once. `closeClients` closes every socket of the test and waits until the
 * dispatcher counts no clients before it clears the model and the lists. Without that wait, the
 * next test's `connected.size() == 1` checks could be disturbed by a late disconnect, and row
 * indexes would not start at 0.
 */
package galrivio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.StringWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import galrivio.control.ClientEventListener;
import galrivio.model.ClientRecord;
import galrivio.model.SentQuestionsTableModel;
import galrivio.model.ServerPreferences;
import galrivio.model.ServerStudentQuestionTableModel;
import galrivio.net.message.ArtificialPayload;
import galrivio.net.message.DisconnectMessage;
import galrivio.net.message.QuestionMessage;
import galrivio.net.message.StopQuestionMessage;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.qtypes.SentQuestion;
import galrivio.qtypes.lickert.LickertAnswer;
import galrivio.qtypes.lickert.LickertQuestion;
import galrivio.qtypes.mcq.MCQAnswer;
import galrivio.qtypes.mcq.MCQQuestion;
import galrivio.qtypes.mcq.MCQResult;
import galrivio.qtypes.truefalse.TrueFalseQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sending questions and counting answers through the real ServerDispatcher on port 1981 and a
 * SentQuestionsTableModel, with the test's own clients speaking object streams. The client
 * listener counts connections up and down and, as ServerMainFrame does, sends pending questions to
 * each new client.
 */
public class SendAndAnswerTest {
	/**
	 * Shared by the listener, which calls `sendPendingQuestionsTo` on it, and by every test;
	 * `closeClients` empties it after each test.
	 */
	private static SentQuestionsTableModel model;
	/**
	 * Synchronized because the listener adds from server threads while the test thread polls
	 * `size()` and reads entries by connection order with `get(0)` and `get(1)`.
	 */
	private static final List<ClientRecord> connected = Collections.synchronizedList(new ArrayList<ClientRecord>());
	private static final List<ClientRecord> disconnected = Collections.synchronizedList(new ArrayList<ClientRecord>());
	/**
	 * An instance field, so each test method starts with an empty list, since JUnit 4 makes a new
	 * instance per test; `closeClients` closes each socket in it.
	 */
	private final List<Socket> sockets = new ArrayList<Socket>();

	/** One test client: output stream created and flushed first, then the input stream. */
	private class Client {
		final Socket socket;
		final ObjectOutputStream out;
		final ObjectInputStream in;

		Client() throws IOException {
			socket = new Socket("127.0.0.1", 1981);
			// Registered before any step that can throw, so `closeClients` closes the socket even
			// if the streams fail to open.
			sockets.add(socket);
			// A read that waits more than 5 seconds throws instead of hanging, so a message that
			// never comes fails the test.
			socket.setSoTimeout(5000);
			// Each `ObjectInputStream` constructor blocks until it reads the other side's stream
			// header, so this side writes and flushes its header first; if both ends built their
			// input stream first, neither would ever send a header and both would block.
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
		}

		/**
		 * `writeObject` buffers its output, so the flush is what puts the message on the wire.
		 */
		void send(Object message) throws IOException {
			out.writeObject(message);
			out.flush();
		}

		Object read() throws Exception {
			return in.readObject();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		Messages.setLocale(Locale.ENGLISH);
		// Done before any question or model is created, because both rely on the registered
		// question types.
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
		model = new SentQuestionsTableModel();
		ServerStudentQuestionTableModel studentQuestions = new ServerStudentQuestionTableModel();
		ServerDispatcher.getInstance().init(new ClientEventListener() {
			public void clientConnected(ClientRecord client) {
				connected.add(client);
				// Gives a client that connects later the questions still being sent, which
				// `lateClientReceivesResendingQuestionOnce` depends on.
				model.sendPendingQuestionsTo(client);
			}

			public void clientDisconnected(ClientRecord client) {
				disconnected.add(client);
			}
		}, model, studentQuestions, studentQuestions);
	}

	@After
	public void closeClients() throws Exception {
		for (Socket socket : sockets) {
			socket.close();
		}
		// Closing a socket only starts the disconnect on the server's side; the wait lets that
		// finish before the lists are cleared.
		waitFor(() -> ServerDispatcher.getInstance().getClientCount() == 0);
		model.clear();
		connected.clear();
		disconnected.clear();
	}

	/**
	 * Polls every 20 ms and fails with "timed out" after about 5 seconds; a condition that is
	 * already true returns at once without sleeping.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Only the first of the three answers is marked correct, so a copy whose mask is null shows
	 * the solution was stripped before sending.
	 */
	private static MCQQuestion mcq() {
		MCQQuestion q = new MCQQuestion();
		q.setAnswer(0, "a");
		q.setAnswer(1, "b");
		q.setAnswer(2, "c");
		q.setCorrectMask(new boolean[] { true, false, false, false, false });
		return q;
	}

	/**
	 * The cell reads as counted answers over the clients the question reached, for example "0/1"
	 * before the one client answers.
	 */
	private static String answersCell(int row) {
		return (String) model.getValueAt(row, SentQuestionsTableModel.COL_ANSWERS);
	}

	@Test
	public void sentQuestionArrivesWithoutSolutionAndAnswerCountsOnce() throws Exception {
		Client client = new Client();
		waitFor(() -> connected.size() == 1);
		assertEquals(1, ServerDispatcher.getInstance().getClientCount());
		// The client gets the questions in the order they were sent, so the first read returns
		// this MCQ and the second read returns the Lickert question.
		model.sendQuestion(mcq(), false, 0, 0);
		model.sendQuestion(new LickertQuestion(), false, 0, 0);
		SentQuestion sent = model.getQuestionAt(0);
		QuestionMessage message = (QuestionMessage) client.read();
		assertEquals(sent.getId(), message.getQuestion().getId());
		assertNull(message.getQuestion().getCorrectMask());
		assertTrue(sent.getQuestion().getCorrectMask()[0]);
		assertEquals(sent.getName(), model.getValueAt(0, SentQuestionsTableModel.COL_NAME));
		assertEquals(sent.getType().getDisplayName(), model.getValueAt(0, SentQuestionsTableModel.COL_TYPE));
		assertEquals(ServerResources.STATE_OPEN_ICON, model.getValueAt(0, SentQuestionsTableModel.COL_STATE));
		// One client has received the question and no answer has been counted yet.
		assertEquals("0/1", answersCell(0));
		int lickertId = ((QuestionMessage) client.read()).getQuestion().getId();

		// wrong type, unknown question, the answer, a second answer; then a marker answer
		client.send(new LickertAnswer(sent.getId(), 2));
		// No question has this id, so the server has nothing to count it against.
		client.send(new MCQAnswer(lickertId + 10, new boolean[] { true }));
		// The first valid answer ticks the second choice; the next line's answer from the same
		// client does not count, as counters 1 and 0 show below.
		client.send(new MCQAnswer(sent.getId(), new boolean[] { false, true, false }));
		client.send(new MCQAnswer(sent.getId(), new boolean[] { true, false, false }));
		// The test relies on the server handling one connection's messages in order, so once this
		// answer shows in row 1, all four earlier messages have been handled.
		client.send(new LickertAnswer(lickertId, 3));
		waitFor(() -> "1/1".equals(answersCell(1)));
		assertEquals("1/1", answersCell(0));
		assertEquals(1, ((MCQResult) sent.getResult()).getAnswerCounter()[1]);
		assertEquals(0, ((MCQResult) sent.getResult()).getAnswerCounter()[0]);

		client.socket.close();
		waitFor(() -> disconnected.size() == 1);
		assertEquals(0, ServerDispatcher.getInstance().getClientCount());
	}

	@Test
	public void stopReachesClientAndClosesQuestion() throws Exception {
		Client client = new Client();
		waitFor(() -> connected.size() == 1);
		// The true flag is the one that makes a question be resent to clients that connect later,
		// as `lateClientReceivesResendingQuestionOnce` shows.
		model.sendQuestion(mcq(), true, 0, 0);
		model.sendQuestion(new TrueFalseQuestion(), false, 0, 0);
		int stoppedId = ((QuestionMessage) client.read()).getQuestion().getId();
		int openId = ((QuestionMessage) client.read()).getQuestion().getId();

		// Takes row indexes, not question ids; the stopped question's id comes back in the
		// `StopQuestionMessage`.
		model.stopQuestions(new int[] { 0 });
		assertEquals(stoppedId, ((StopQuestionMessage) client.read()).getQuestionId());
		assertEquals(2, model.getQuestionAt(0).getState());
		assertEquals(ServerResources.STATE_CLOSED_ICON, model.getValueAt(0, SentQuestionsTableModel.COL_STATE));
		// This answer to the stopped question is not counted, so row 0 stays "0/1"; the answer to
		// the open question serves as the marker to wait on.
		client.send(new MCQAnswer(stoppedId, new boolean[] { true }));
		client.send(new MCQAnswer(openId, new boolean[] { true, false }));
		waitFor(() -> "1/1".equals(answersCell(1)));
		assertEquals("0/1", answersCell(0));

		// Removing row 0 moves the open question up to row 0, and its id no longer looks up the
		// removed one.
		model.removeQuestions(new int[] { 0 });
		assertEquals(1, model.getRowCount());
		assertNull(model.getQuestion(stoppedId));
		assertEquals(openId, model.getQuestionAt(0).getId());
		model.clear();
		assertEquals(0, model.getRowCount());
		assertNull(model.getQuestion(openId));
	}

	@Test
	public void lateClientReceivesResendingQuestionOnce() throws Exception {
		// Resending, with a reception payload of 2048 and an answer payload of 1024, which the
		// client reads back from the message.
		model.sendQuestion(mcq(), true, 2048, 1024);
		model.sendQuestion(new LickertQuestion(), false, 0, 0);
		// a deleted question is not resent
		model.sendQuestion(new TrueFalseQuestion(), true, 0, 0);
		// The reference is kept because the question leaves the model; at the end it must show
		// that it reached no client.
		SentQuestion deleted = model.getQuestionAt(2);
		model.deleteQuestion(2);
		assertEquals(ServerResources.STATE_RESENDING_ICON, model.getValueAt(0, SentQuestionsTableModel.COL_STATE));
		// No client exists yet, so the resending question has reached nobody.
		assertEquals("0/0", answersCell(0));

		// No wait on `connected` is needed, because `read` blocks until the pending question
		// arrives.
		Client client = new Client();
		QuestionMessage message = (QuestionMessage) client.read();
		assertEquals(model.getQuestionAt(0).getId(), message.getQuestion().getId());
		assertNull(message.getQuestion().getCorrectMask());
		assertEquals(2048, message.getReceptionPayload());
		assertEquals(1024, message.getAnswerPayload());
		assertEquals(1, model.getQuestionAt(0).getNofClients());
		assertEquals("0/1", answersCell(0));
		// The non-resending Lickert question is not sent to clients that connect later.
		assertEquals(0, model.getQuestionAt(1).getNofClients());

		// The same machine connecting again got it already: the next message is the stop.
		client.socket.close();
		waitFor(() -> ServerDispatcher.getInstance().getClientCount() == 0);
		Client again = new Client();
		waitFor(() -> connected.size() == 2);
		model.stopQuestions(new int[] { 0 });
		// Had the question been sent again, the first object read would be a `QuestionMessage` and
		// this check would fail.
		assertTrue(again.read() instanceof StopQuestionMessage);
		assertEquals(1, model.getQuestionAt(0).getNofClients());
		assertEquals(0, deleted.getNofClients());
	}

	@Test
	public void objectOfAnotherClassDropsTheClient() throws Exception {
		Client client = new Client();
		waitFor(() -> connected.size() == 1);
		try {
			// A `Date` is serializable but is not one of the message classes, and the server drops
			// the connection.
			client.send(new java.util.Date());
		} catch (SocketException e) {
			// the server may close the connection before the whole object is written
		}
		waitFor(() -> disconnected.size() == 1);
		assertEquals(0, ServerDispatcher.getInstance().getClientCount());
		try {
			// Once the server has closed its side, `read` returns -1 at the end of the stream,
			// unless the close is seen as a reset.
			assertEquals(-1, client.in.read());
		} catch (SocketException reset) {
			// closed while data was unread
		}
	}

	@Test
	public void secondConnectionFromOneAddressFollowsPreference() throws Exception {
		String property = ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY;
		// The preference outlives the test, so the old value is restored in `finally`.
		boolean old = ServerPreferences.getBooleanProperty(property);
		try {
			ServerPreferences.setProperty(property, false);
			// Not kept in a variable; `sockets` still holds its socket for `closeClients`.
			new Client();
			waitFor(() -> connected.size() == 1);
			// With multiple connections off, a second connection from the same address gets a
			// `DisconnectMessage`; the listener never sees it, because `connected` stays at one.
			assertTrue(new Client().read() instanceof DisconnectMessage);
			assertEquals(1, ServerDispatcher.getInstance().getClientCount());

			ServerPreferences.setProperty(property, true);
			new Client();
			waitFor(() -> connected.size() == 2);
			assertEquals(2, ServerDispatcher.getInstance().getClientCount());
			assertFalse(connected.get(0).equals(connected.get(1)));

			ServerPreferences.setProperty(property, false);
			// Whether two records are equal follows the preference. Turning it off drops one of
			// the two clients at once, with no wait, and that drop is the only disconnect the
			// listener sees.
			assertTrue(connected.get(0).equals(connected.get(1)));
			assertEquals(1, ServerDispatcher.getInstance().getClientCount());
			assertEquals(1, disconnected.size());
		} finally {
			ServerPreferences.setProperty(property, old);
		}
	}

	@Test
	public void clientConnectingDuringBroadcastDoesNotStopIt() throws Exception {
		String property = ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY;
		boolean old = ServerPreferences.getBooleanProperty(property);
		try {
			ServerPreferences.setProperty(property, true);
			// the first client reads only later, so the broadcast waits on it while another connects
			Client slow = new Client();
			waitFor(() -> connected.size() == 1);
			Client other = new Client();
			waitFor(() -> connected.size() == 2);
			FutureTask<Set> broadcast = new FutureTask<Set>(
					() -> ServerDispatcher.getInstance().sendMessage(new ArtificialPayload(0, 16 << 20)));
			new Thread(broadcast).start();
			// `other` reads in the background so that its part of the broadcast can finish.
			new Thread(() -> { try { other.read(); } catch (Exception e) { } }).start();
			// Gives the broadcast time to block on `slow` before `late` connects.
			Thread.sleep(500);
			Client late = new Client();
			new Thread(() -> { try { late.read(); } catch (Exception e) { } }).start();
			// `late` must be accepted while the broadcast is still blocked.
			waitFor(() -> connected.size() == 3);
			// Reading on `slow` unblocks the broadcast; the set it returns must still contain the
			// second client.
			assertTrue(slow.read() instanceof ArtificialPayload);
			assertTrue(broadcast.get(10, TimeUnit.SECONDS).contains(connected.get(1)));
		} finally {
			ServerPreferences.setProperty(property, old);
		}
	}

	@Test
	public void sendDuringSessionSaveWaitsForTheSnapshot() throws Exception {
		model.sendQuestion(mcq(), false, 0, 0);
		// a small pipe stands for a slow disk: the save waits on it halfway through the questions
		PipedInputStream in = new PipedInputStream(64);
		// A 64-byte pipe fills quickly, so `writeExternal` blocks until the test thread drains it.
		PipedOutputStream out = new PipedOutputStream(in);
		FutureTask<Void> save = new FutureTask<Void>(() -> {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			model.writeExternal(oos);
			oos.close();
			return null;
		});
		new Thread(save).start();
		// Lets the save start and block on the full pipe before the second question is sent.
		Thread.sleep(300);
		Thread send = new Thread(() -> model.sendQuestion(new LickertQuestion(), false, 0, 0));
		send.start();
		// Gives `sendQuestion` time to reach the save's snapshot before the pipe is drained and
		// the save can finish.
		Thread.sleep(300);
		try {
			while (in.read() != -1) {
			}
		} catch (IOException e) {
			// the save ended with an exception, which save.get reports
		}
		// Rethrows any failure of the save as an `ExecutionException`.
		save.get(5, TimeUnit.SECONDS);
		send.join(5000);
		// The second question must be added once the save is done, not lost.
		assertEquals(2, model.getRowCount());
	}

	@Test
	public void payloadRoundTripLogsBandwidth() throws Exception {
		Logger stats = Logger.getLogger("galrivio.net.stats");
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		stats.addAppender(appender);
		try {
			Client client = new Client();
			waitFor(() -> connected.size() == 1);
			// A reception payload of 2048, which the client sends straight back like a student
			// client would.
			model.sendQuestion(mcq(), false, 2048, 0);
			QuestionMessage message = (QuestionMessage) client.read();
			assertEquals(2048, message.getReceptionPayload());
			client.send(new ArtificialPayload(message.getQuestion().getId(), message.getReceptionPayload()));
			client.send(new ArtificialPayload(message.getQuestion().getId(), 1024));
			// Three pieces means "bandwidth" appears twice, once for each payload, and only then
			// are both logged.
			waitFor(() -> log.toString().split("bandwidth").length == 3);
			// only the first payload after the question gives a round trip
			assertEquals(2, log.toString().split("RTT =").length);
		} finally {
			// Detached so later tests do not write into this test's log.
			stats.removeAppender(appender);
		}
	}
}
