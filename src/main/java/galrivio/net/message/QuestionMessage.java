package galrivio.net.message;

import java.io.Serializable;

import galrivio.qtypes.Question;

/**
 * Sends a question, without its solution, to a client. The payload sizes ask the client to send
 * artificial payloads of that many bytes back on reception and with its answer (0 for none).
 */
public class QuestionMessage implements Serializable {
	private Question question;
	private int receptionPayload;
	private int answerPayload;

	/**
	 * @param question the question, carrying the id of the sent question
	 * @param receptionPayload bytes to send back on reception
	 * @param answerPayload bytes to send back with the answer
	 */
	public QuestionMessage(Question question, int receptionPayload, int answerPayload) {
		// This class does not remove the solution; pass a copy from cloneWithoutSolution.
		this.question = question;
		// 0 asks for no payload.
		this.receptionPayload = receptionPayload;
		this.answerPayload = answerPayload;
	}

	public Question getQuestion() {
		return question;
	}

	public int getReceptionPayload() {
		return receptionPayload;
	}

	public int getAnswerPayload() {
		return answerPayload;
	}

	public String toString() {
		// Requires a non-null question.
		return "QuestionMessage[id=" + question.getId() + ", " + question.getName() + "]";
	}
}
