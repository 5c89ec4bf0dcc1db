package galrivio.net.message;

import java.io.Serializable;

/**
 * Tells the clients that a sent question is closed.
 */
public class StopQuestionMessage implements Serializable {
	private int questionId;

	/** @param questionId the id of the closed question */
	public StopQuestionMessage(int questionId) {
		// The id carried by the question of the QuestionMessage that opened it.
		this.questionId = questionId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String toString() {
		return "StopQuestionMessage[id=" + questionId + "]";
	}
}
