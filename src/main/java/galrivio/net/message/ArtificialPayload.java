package galrivio.net.message;

import java.io.Serializable;

/**
 * Filler data a client sends back to measure the network: its size in bytes is asked for in a
 * QuestionMessage.
 */
public class ArtificialPayload implements Serializable {
	private int questionId;
	private byte[] data;

	/**
	 * @param questionId the id of the question the payload belongs to
	 * @param size the number of filler bytes
	 */
	public ArtificialPayload(int questionId, int size) {
		this.questionId = questionId;
		// The bytes are all zero; only their count matters. A negative size throws
		// NegativeArraySizeException.
		data = new byte[size];
	}

	public int getQuestionId() {
		return questionId;
	}

	public String toString() {
		return "ArtificialPayload[id=" + questionId + ", " + data.length + " bytes]";
	}
}
