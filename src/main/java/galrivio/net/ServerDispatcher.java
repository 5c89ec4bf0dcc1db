package galrivio.net;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import galrivio.control.AnswerListener;
import galrivio.control.ClientEventListener;
import galrivio.control.QuestionRatingListener;
import galrivio.control.StudentQuestionListener;
import galrivio.model.ClientRecord;
import galrivio.model.ServerPreferences;
import galrivio.net.message.DisconnectMessage;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

import org.apache.log4j.Logger;

/**
 * Single server thread that accepts client connections and keeps one ServerCommunicator per
 * ClientRecord. It also listens for changes to the multiple-connections preference.
 */
public class ServerDispatcher extends Thread implements PropertyChangeListener {

	private ServerSocket serverSocket;
	/** Read without the lock by the accept, send and lookup paths; a preference change swaps it. */
	private volatile Map masterThreads;	
	private ClientEventListener clientListener;
	
	private Logger log = Logger.getLogger("galrivio.net");

	private static ServerDispatcher instance = null;
	private ServerDispatcher() {}
	private static boolean isInitialized = false;
	public void init(ClientEventListener clientListener, AnswerListener answerListener, StudentQuestionListener studentQuestionListener, QuestionRatingListener ratingListener) throws IOException {
		if (isInitialized) throw new IllegalStateException("The singleton object has already been initialized.");
		this.clientListener = clientListener;
		masterThreads = new ConcurrentHashMap();
		// Pass supplied listeners statically to all ServerCommunicator objects.
		ServerCommunicator.setStudentQuestionListener(studentQuestionListener);
		ServerCommunicator.addRatingListener(ratingListener);
		ServerCommunicator.setAnswerListener(answerListener);
		// Register with ServerPreferences as a PropertyChangeListener.
		ServerPreferences.addPropertyChangeListener(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, this);
		// Create a new ServerSocket on the server's TCP port as a TCP/IP service.
		serverSocket =  new ServerSocket(GlobalProperties.SERVER_PORT);
		// Indicate we're done with the initialization and start running.
		isInitialized = true;
		// Listeners are set before start(), so no communicator runs before they exist. If binding
		// the port throws, isInitialized stays false and the thread is not started.
		start();
	}
	public static final ServerDispatcher getInstance() {
		if (instance == null) {
			instance = new ServerDispatcher();
		}
		return instance; // return the singleton object.
	}
	
    public void run() {
		while (!disconnect) {
			Socket socket;
			ClientRecord clientRecord;
			ServerCommunicator serverCommunicator;
			try {
				socket = serverSocket.accept();
				clientRecord = new ClientRecord(socket);
				// If this client already has a connection, refuse the new one.
				if ((serverCommunicator = (ServerCommunicator) masterThreads.get(clientRecord)) != null) {
					try {
						ObjectOutputStream tmpOOS = new ObjectOutputStream(socket.getOutputStream());
						tmpOOS.writeObject(new DisconnectMessage(Messages.getString("ServerDispatcher.onlyOneConnectionAllowed")));
					} catch(Exception exc) {
					}
					try { socket.close(); } catch(Exception e) {}
					log.info(MessageFormat.format(Messages.getString("ServerDispatcher.refusedSecondConnection"), new Object[] { clientRecord }));
					continue;
				}
				try {
					serverCommunicator = new ServerCommunicator(clientRecord, socket, this);
				} catch(IOException exc) {
					try { socket.close(); } catch(Exception e) {}
					log.error(MessageFormat.format(Messages.getString("connectionIOerror"), new Object[] { clientRecord }), exc);
					continue;
				}
				log.info(MessageFormat.format(Messages.getString("ServerDispatcher.newConnection"), new Object[] { clientRecord.toString() }));
				// The new thread starts while this lock is held, so its clientDisconnected call,
				// also synchronized, waits until the entry is in the map and clientConnected was
				// sent. Listeners therefore see connect before disconnect.
				synchronized (this) {
					masterThreads.put(clientRecord, serverCommunicator);
					clientListener.clientConnected(clientRecord);
					serverCommunicator.start();
				}
			} catch(IOException exc) {
				// shutdown() sets disconnect before closing the server socket, so the resulting
				// accept failure ends the loop without an error log.
				if (!disconnect) log.error(Messages.getString("ServerDispatcher.cannotInitiateSocket"), exc);
				continue; // We don't let an io exception close the thread.
			} catch(Throwable t) {
				log.error(t); System.err.println(t); t.printStackTrace();
				continue;
			}
		}
    }
    
    public synchronized void clientDisconnected(ServerCommunicator serverCommunicator) {
    	// this method is called by the ServerCommunicator thread to notify the dispatcher
    	// that the client closed the socket and connection is lost.
		ClientRecord clientRecord = serverCommunicator.getClientRecord();
		// Identity check: only the communicator that currently owns the entry removes it and
		// notifies, so a replaced or already dropped one causes no second clientDisconnected.
		if (masterThreads.get(clientRecord) == serverCommunicator) {
			masterThreads.remove(clientRecord);
			// and notify the listener that the client is gone.
			clientListener.clientDisconnected(clientRecord);
		}
    }
    
    public int getClientCount() {
    	return masterThreads.size();
    }
    
    public ClientRecord[] getClientArray() {
    	return (ClientRecord[]) masterThreads.keySet().toArray(new ClientRecord[0]);
    }
    
    /**
     * Sends without the dispatcher lock, and each communicator locks itself. Returns the records
     * of clients whose send succeeded; the log line counts all connected clients.
     */
    public Set sendMessage(Serializable sendObject) {
    	checkInit();
    	Set sentClients = new HashSet(masterThreads.size());
    	for (Iterator it = masterThreads.values().iterator(); it.hasNext();) {
    		ServerCommunicator client = (ServerCommunicator) it.next();
    		if (client.sendMessage(sendObject)) {
    			sentClients.add(client.getClientRecord());
    		}
    	}
		log.info(MessageFormat.format(Messages.getString("ServerDispatcher.sentMessage"), new Object[] { sendObject.toString(), new Integer(masterThreads.size()) }));
    	return sentClients;
    }
    
    public ServerCommunicator getServerCommunicator(ClientRecord clientRecord) {
    	return (ServerCommunicator) masterThreads.get(clientRecord);
    }
    
    private static final void checkInit() {
    	if (!isInitialized) throw new IllegalStateException("Singleton instance is not yet initialized.");
    }
    
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events from the preferences singleton for this property count, and only when the
		// new value is not TRUE.
		if (evt.getSource() != ServerPreferences.getInstance()) return;
		// We only care for changes to the ALLOW_MULTIPLE_CONNECTIONS_PROPERTY.
		if (!evt.getPropertyName().equals(ServerPreferences.ALLOW_MULTIPLE_CONNECTIONS_PROPERTY)) return;
		if (!evt.getNewValue().equals(Boolean.TRUE)) {
			// If multiple connections are no longer allowed, we need to close off the extra ones.
			// Keep the first-from-top connection and close off all others by constructing a new Map to store
			// the remaining ServerCommunicators in.
			ArrayList disconnectedList = new ArrayList();
			synchronized (this) {
				Map newThreadMap = new ConcurrentHashMap();
				for (Iterator it = masterThreads.values().iterator(); it.hasNext();) {
					ServerCommunicator communicator = (ServerCommunicator) it.next();
					ClientRecord record = communicator.getClientRecord();
					if (newThreadMap.containsKey(record)) {
						communicator.disconnect();
						disconnectedList.add(record);
					} else {
						newThreadMap.put(record, communicator);
					}
				}
				// The map is built fresh and swapped in by one volatile write, so readers without
				// the lock see either the old or the new map, never a half-built one.
				masterThreads = newThreadMap;
			}
			// and notify the listener of all clients that disconnected as a result of this server-side decision.
			for (Iterator it = disconnectedList.iterator(); it.hasNext();) {
				clientListener.clientDisconnected((ClientRecord) it.next());
			}
		}
	}

	private volatile boolean disconnect = false;
	
	public void shutdown() {
		disconnect = true;
		try { 
			serverSocket.close();
		} catch(IOException ioExc) {
			log.warn(Messages.getString("ServerCommunicator.errorWhileClosing"), ioExc);
		}
		// Disconnect all clients.
		synchronized (this) {
			for (Iterator it = masterThreads.values().iterator(); it.hasNext(); ) {
				ServerCommunicator communicator = (ServerCommunicator) it.next();
				communicator.disconnect();
			}
		}
	}
	
}
