package galrivio.qtypes;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import galrivio.model.ClientRecord;

/**
 * A question as it was sent to the students: its own copy of the question, carrying the id that
 * answers, payloads and stop messages refer to, its state, the clients that received it and the
 * result of its type.
 */
public class SentQuestion implements Serializable {
	/** Kept from before the payload sizes were added, so older session backups still load. */
	private static final long serialVersionUID = -2775984473033104479L;
	private int id;
	private Question question;
	private Result result;
	/** 0 resending, 1 open, 2 closed. */
	private int state = 1;
	/** The ClientRecords of the clients that received the question. */
	private Set receivers = new HashSet();
	/**
	 * The reception and answer payload sizes the question was sent with; later receivers get them
	 * too. Session backups store them under these field names.
	 */
	private int minChoices, maxChoices;

	/**
	 * Copies the question, so later edits in the Edit tab leave the sent one alone, and creates
	 * the result of its type.
	 *
	 * @param question the question to send
	 * @param id the id of the sent question
	 */
	public SentQuestion(Question question, int id) {
		this.id = id;
		try {
			// The copy keeps later edits from reaching the sent question. Question supports
			// cloning, so the catch is not expected to run.
			this.question = (Question) question.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		// Only the copy gets the sent id, which answers, payloads and stop messages refer to.
		this.question.setId(id);
		resetResult();
	}

	/**
	 * Replaces the result by an empty one of the question's type: all answers are dropped.
	 */
	public synchronized void resetResult() {
		try {
			// The result class needs a public no-argument constructor. Any failure becomes an
			// IllegalStateException naming the type id.
			Result newResult = (Result) question.getType().getResultClass().newInstance();
			newResult.init(this);
			// Assigned only after init succeeds, so a failure keeps the previous result and its
			// answers.
			result = newResult;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the result of type " + question.getType().getId(), e);
		}
	}

	public int getId() {
		return id;
	}

	public Question getQuestion() {
		return question;
	}

	public synchronized Result getResult() {
		return result;
	}

	public String getName() {
		return question.getName();
	}

	public QuestionType getType() {
		return question.getType();
	}

	/** @return 0 resending, 1 open, 2 closed */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		// The value is not checked against 0, 1 and 2.
		this.state = state;
	}

	/** Sets the clients that received the question. */
	public synchronized void setReceivers(Set receivers) {
		// The set is copied, so later changes to the caller's set leave the receivers alone.
		this.receivers = new HashSet(receivers);
	}

	public synchronized void addReceiver(ClientRecord client) {
		receivers.add(client);
	}

	public synchronized boolean wasReceivedBy(ClientRecord client) {
		return receivers.contains(client);
	}

	/** Keeps the reception and answer payload sizes the question was sent with. */
	public void setPayloads(int receptionPayload, int answerPayload) {
		this.minChoices = receptionPayload;
		this.maxChoices = answerPayload;
	}

	public int getReceptionPayload() {
		return minChoices;
	}

	public int getAnswerPayload() {
		return maxChoices;
	}

	/** @return the number of clients that received the question */
	public synchronized int getNofClients() {
		return receivers.size();
	}

	/** @return the name, as the export tree shows it */
	public String toString() {
		return getName();
	}
}
