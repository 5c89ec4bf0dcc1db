package galrivio.qtypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import galrivio.model.ClientRecord;

/**
 * The answers collected for one sent question. Subclasses count the answers of their type in
 * {@link #answerAdded(Answer)}. Answers arrive on network threads; the observing result panels
 * are told on the Swing thread. Observers are not serialized.
 */
public abstract class Result implements Serializable {
	/** The clients that answered. */
	private Set answeredClients = new HashSet();
	/** The observing result panels. */
	private transient List observers;

	/**
	 * Adds the answer of a client and tells the observers.
	 *
	 * @param answer the answer
	 * @param client the client that sent it
	 */
	public void addAnswer(Answer answer, ClientRecord client) {
		// Recording the client and counting the answer share one lock, so readers never see one
		// step without the other. A client that is already in the set is still counted again by
		// answerAdded, while getAnswerCount stays the same.
		synchronized (this) {
			answeredClients.add(client);
			answerAdded(answer);
		}
		// Called outside the lock, because fireResultChanged takes the lock itself only long
		// enough to copy the list.
		fireResultChanged();
	}

	/** @return true if the client's answer was added already */
	public synchronized boolean hasAnswered(ClientRecord client) {
		return answeredClients.contains(client);
	}

	/** @return the number of answers added */
	public synchronized int getAnswerCount() {
		return answeredClients.size();
	}

	public synchronized void addResultObserver(ResultPanel observer) {
		if (observers == null) {
			observers = new ArrayList();
		}
		// Duplicates are ignored, so each observer is told once per answer.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeResultObserver(ResultPanel observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}

	/**
	 * Tells each observer on the Swing thread, unless it stopped observing in the meantime.
	 */
	private void fireResultChanged() {
		final List current;
		synchronized (this) {
			if (observers == null) {
				return;
			}
			// The Swing thread walks this copy while other threads may add or remove observers.
			current = new ArrayList(observers);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Iterator it = current.iterator(); it.hasNext();) {
					ResultPanel observer = (ResultPanel) it.next();
					boolean observing;
					// The check is repeated on the Swing thread: a panel that deregistered after
					// the answer arrived is not told.
					synchronized (Result.this) {
						observing = observers.contains(observer);
					}
					if (observing) {
						observer.resultChanged(Result.this);
					}
				}
			}
		});
	}

	/** Prepares the counting for the given sent question; called once before any answer. */
	protected abstract void init(SentQuestion sentQuestion);

	/** Counts an answer of this result's type. */
	protected abstract void answerAdded(Answer answer);
}
