package galrivio.qtypes;

import java.io.Serializable;

/**
 * A student's answer to a sent question, identified by the question's id.
 */
public abstract class Answer implements Serializable {
	private int questionId;

	/** @param questionId the id of the sent question this answers */
	protected Answer(int questionId) {
		// Ties the answer to the sent question through its id, not through the question object.
		this.questionId = questionId;
	}

	public int getQuestionId() {
		return questionId;
	}
}
