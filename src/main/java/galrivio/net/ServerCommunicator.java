package galrivio.net;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import galrivio.control.AnswerListener;
import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestion;
import galrivio.model.StudentQuestionRating;
import galrivio.net.message.ArtificialPayload;
import galrivio.net.message.QuestionMessage;
import galrivio.qtypes.Answer;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;
import galrivio.util.AccountingInputStream;

import org.apache.log4j.Logger;

public class ServerCommunicator extends BaseCommunicator {
	
	private ObjectInputStream objectIS;
	private AccountingInputStream accountingIS;
	private PushbackInputStream pushbackIS;
	private ObjectOutputStream objectOS;
	
	private Socket socket;
	private ServerDispatcher dispatcher;
	
	private ClientRecord clientRecord;
	
	private static AnswerListener answerListener;
	
	private static final Logger log             = Logger.getLogger("galrivio.net");
	private static final Logger netstatsLog     = Logger.getLogger("galrivio.net.stats");
	
	private HashMap qidTimeMap = new HashMap();
	
	/** The classes a client sends: the server's own message, answer and student question classes. */
	private static final ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter("galrivio.**;java.util.HashSet;java.util.Map$Entry;!*");
	
	ServerCommunicator(ClientRecord clientRecord, Socket socket, ServerDispatcher dispatcher) throws IOException { 
		this.clientRecord = clientRecord;
		this.dispatcher = dispatcher;
		this.socket = socket;
		// Creating the ObjectOutputStream writes its stream header at once, so the client can open
		// its input stream before this side reads anything.
		objectOS = new ObjectOutputStream(socket.getOutputStream());
		accountingIS = new AccountingInputStream(socket.getInputStream());
		// The pushback layer lets run() wait for the first byte of each message and then hand it
		// back to the object stream. The accounting layer counts bytes for the network statistics.
		pushbackIS = new PushbackInputStream(accountingIS);
	}
	
	public void run() {
		// Set a read-attempt timeout on the socket until we open the ObjectInputStream.
		// This way, we won't keep a Thread on the server around indefinitely in case of 
		// misbehaving clients that connect and then do nothing. If we time out,
		// or cannot instantiate the ObjectInputStream, we drop the socket and notify the dispatcher.
		// Else, we reset the read timeout and go on.
		boolean disconnected = false;
		try { 
			socket.setSoTimeout(GlobalProperties.SOCKET_INIT_TIMEOUT); // wait up to 5 secs for the stream header to come in.
			// The ObjectInputStream constructor blocks until the client's stream header arrives,
			// so it is opened here under the init timeout rather than in the constructor.
			objectIS = new ObjectInputStream(pushbackIS);
			// Only the classes of the server's messages may be read from a client.
			objectIS.setObjectInputFilter(MESSAGE_FILTER);
			// Zero means no timeout: from here on a client may stay idle between messages
			// indefinitely.
			socket.setSoTimeout(0);
		} catch(SocketTimeoutException timeoutExc) {
			disconnected = true;
			try { socket.close(); } catch(Exception ioException) {}
			log.info(MessageFormat.format(Messages.getString("ServerCommunicator.connectionTimeout"), new Object[] { clientRecord }));
		} catch(StreamCorruptedException corruptedExc) {
			disconnected = true;
			try { socket.close(); } catch(Exception ioException) {}
			log.info(MessageFormat.format(Messages.getString("ServerCommunicator.droppedConnection"), new Object[] { clientRecord }));
		} catch(IOException ioExc) {
			disconnected = true;
			try { socket.close(); } catch(Exception ioException) {}
			log.error(MessageFormat.format(Messages.getString("connectionIOerror"), new Object[] { clientRecord }), ioExc);
		}
		if (disconnected || !socket.isConnected()) {
			dispatcher.clientDisconnected(this);
			return;
		}
		NumberFormat netStatsNumberFormat = new DecimalFormat();
		netStatsNumberFormat.setMinimumIntegerDigits(1);
		netStatsNumberFormat.setMinimumFractionDigits(1);
		netStatsNumberFormat.setMaximumFractionDigits(2);
		while (!serverSideDisconnect) {
			long waitTime = Long.MAX_VALUE, rtTime = Long.MAX_VALUE, now, end;
			Object receivedObject;
			try {
				// Don't do anything until we have data on the socket. Never time out while receiving data.
				int readByte = pushbackIS.read();
				if (readByte == -1) throw new IOException();
				now = System.currentTimeMillis();
				pushbackIS.unread(readByte);
				// Reset the counter in the AccountingInputStream and read the object.
				accountingIS.resetByteCount();
				receivedObject = objectIS.readObject();
				end = System.currentTimeMillis();
				waitTime = end - now;
			} catch(ClassNotFoundException exc) {
				log.error(MessageFormat.format(Messages.getString("ServerCommunicator.receivedUnknownClassObject"), new Object[] { clientRecord }), exc);
				try { socket.close(); } catch(Exception ioException) {}
				dispatcher.clientDisconnected(this);
				return;
			} catch(ObjectStreamException exc) {
				log.error(MessageFormat.format(Messages.getString("ServerCommunicator.readingIOerror"), new Object[] { clientRecord }), exc);
				try { socket.close(); } catch(Exception ioException) {}
				dispatcher.clientDisconnected(this);
				log.info(MessageFormat.format(Messages.getString("ServerCommunicator.disconnectedClientIOerror"), new Object[] { clientRecord }));
				return;
			} catch(IOException exc) {
				dispatcher.clientDisconnected(this);
				if (!serverSideDisconnect) log.info(MessageFormat.format(Messages.getString("ServerCommunicator.disconnectedClientIOerror"), new Object[] { clientRecord }));
				return;
			} catch(Throwable t) {
				log.error(MessageFormat.format(Messages.getString("ServerCommunicator.errorOnReception"), new Object[] { clientRecord }), t);
				try { socket.close(); } catch(Exception ioException) {}
				dispatcher.clientDisconnected(this);
				return;
			}
			log.info(MessageFormat.format(Messages.getString("ServerCommunicator.receivedMessage"), new Object[] { receivedObject, clientRecord }));
			// We need to dispatch the received object here if it's not an object that needs to be handled
			// by the ServerCommunicator itself.
			if (receivedObject instanceof Answer) {
				answerListener.answerReceived((Answer) receivedObject, clientRecord);
			} else if (receivedObject instanceof ArtificialPayload) {
				// Compute network statistics and log them.
				long byteCount = accountingIS.getByteCount();
				accountingIS.resetByteCount();
				// Worked example: 51200 bytes in 500 ms give 102.4 bytes/ms, then 102400 bytes/s,
				// then 100 KB/s.
				double byteRate = ((double)byteCount) / waitTime; // bytes per millisec
				byteRate *= 1000; // bytes per second
				byteRate /= 1024; // kB per second
				ArtificialPayload payload = (ArtificialPayload) receivedObject;
				Long issueTime;
				synchronized (this) {
					// Removing the entry measures each question id once. Without a recorded send
					// time, rtTime is Long.MIN_VALUE and no RTT is logged. This locks on this
					// object, like sendMessage, which records the times.
					issueTime = (Long) qidTimeMap.remove(new Integer(payload.getQuestionId()));				
				}
				rtTime = (issueTime != null) ? end - issueTime.longValue() : Long.MIN_VALUE;
				netstatsLog.info(MessageFormat.format("Payload from {0}, size = {1} bytes, time = {2} ms, bandwidth = {3} KB/s", new Object[] { clientRecord, new Long(byteCount), new Long(waitTime), netStatsNumberFormat.format(byteRate)} ));
				if (rtTime >= 0)
					netstatsLog.info(MessageFormat.format("RTT = {0} ms", new Object[] { new Long(rtTime)}));
			} else if (receivedObject instanceof StudentQuestion) {
				notifyStudentQuestionListener((StudentQuestion) receivedObject, clientRecord);
			} else if (receivedObject instanceof StudentQuestionRating) {
				notifyRatingListeners((StudentQuestionRating) receivedObject, clientRecord);
			} else {
				log.warn(MessageFormat.format(Messages.getString("ServerCommunicator.receivedUnknownMessage"), new Object[] {clientRecord, receivedObject}));
			}
		}
	}
	
	private volatile boolean serverSideDisconnect = false;
	
	public synchronized void disconnect() {
		// The flag is set before the socket closes, so the reading thread, woken by the close,
		// sees it and skips its disconnect log.
		serverSideDisconnect = true;
		try {
			socket.close();
		} catch(IOException ioException) {
			log.warn(Messages.getString("ServerCommunicator.errorWhileClosing"), ioException);
		}
	}
	
	/**
	 * Synchronized, so concurrent senders do not interleave objects on the stream and disconnect
	 * cannot close the socket mid-write. Returns false when not connected or on a write error, and
	 * leaves the connection as it is.
	 */
	public synchronized boolean sendMessage(Serializable message) { 
		if (!isConnected()) return false;
		try { 
			// Remember the send time for round-trip measurements.
			Long now = new Long(System.currentTimeMillis());
			objectOS.writeObject(message);
			objectOS.flush();
			// Objects sent again are therefore written in full with their current state, not as
			// back-references.
			objectOS.reset(); // this clears the handle table of the OOS and allows GC on already delivered objects.
			// Here, figure out whether we need to do any record-keeping due to the sent message.
			if (message instanceof QuestionMessage) {
				Integer qid = new Integer(((QuestionMessage) message).getQuestion().getId());
				qidTimeMap.put(qid, now);
			}
			log.debug(MessageFormat.format(Messages.getString("ServerCommunicator.sentMessage"), new Object[] { message, clientRecord }));
			return true;
		} catch(IOException exc) {
			log.error(Messages.getString("ServerCommunicator.IOerror"), exc);
			return false;
		}
	}
	
	public ClientRecord getClientRecord() {
		return clientRecord;
	}
	
	public static void setAnswerListener(AnswerListener answerListener) {
		ServerCommunicator.answerListener = answerListener;
	}
	
	/**
	 * Returns true if there is an active connection to a client.
	 * @return true if there is an active connection to a client, false otherwise.
	 */
	public boolean isConnected() {
		// isConnected stays true once the socket was connected, also after it is closed.
		return (socket != null) && socket.isConnected() && !socket.isClosed();
	}
}
