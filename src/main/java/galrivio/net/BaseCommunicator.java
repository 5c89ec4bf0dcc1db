package galrivio.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galrivio.control.QuestionRatingListener;
import galrivio.control.StudentQuestionListener;
import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestion;
import galrivio.model.StudentQuestionRating;

/**
 * A thread talking to one client. Received student questions and ratings go to listeners that
 * all communicators share.
 */
public abstract class BaseCommunicator extends Thread {
	/**
	 * A single listener; setting another replaces it, and null stops delivery.
	 */
	private static StudentQuestionListener studentQuestionListener;
	/**
	 * Guarded by its own monitor, not by the class lock used for studentQuestionListener.
	 */
	private static final List ratingListeners = new ArrayList();

	/** Sets the one listener for received student questions. */
	public static synchronized void setStudentQuestionListener(StudentQuestionListener listener) {
		studentQuestionListener = listener;
	}

	public static void addRatingListener(QuestionRatingListener listener) {
		synchronized (ratingListeners) {
			// Duplicates are kept, so a listener added twice is told twice.
			ratingListeners.add(listener);
		}
	}

	public static void removeRatingListener(QuestionRatingListener listener) {
		synchronized (ratingListeners) {
			ratingListeners.remove(listener);
		}
	}

	/** Hands a received student question to the listener, if one is set. */
	protected void notifyStudentQuestionListener(StudentQuestion question, ClientRecord from) {
		StudentQuestionListener listener;
		synchronized (BaseCommunicator.class) {
			// Read under the same class lock setStudentQuestionListener holds, then called outside
			// it, so a slow listener does not block other threads from setting one.
			listener = studentQuestionListener;
		}
		if (listener != null) {
			listener.studentQuestionReceived(question, from);
		}
	}

	/** Hands a received rating to every rating listener. */
	protected void notifyRatingListeners(StudentQuestionRating rating, ClientRecord from) {
		List listeners;
		synchronized (ratingListeners) {
			// A copy, so listeners run without the lock and may add or remove listeners meanwhile.
			listeners = new ArrayList(ratingListeners);
		}
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			((QuestionRatingListener) it.next()).ratingReceived(rating, from);
		}
	}
}
