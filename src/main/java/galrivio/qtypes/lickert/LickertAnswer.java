package galrivio.qtypes.lickert;

import galrivio.qtypes.Answer;

/**
 * A student's answer to a Lickert scale question: the chosen value.
 */
public class LickertAnswer extends Answer {
	private int value;

	/**
	 * @param questionId the id of the sent question this answers
	 * @param value the chosen value of the scale
	 */
	public LickertAnswer(int questionId, int value) {
		super(questionId);
		// The value is kept as given, not checked against the question's from and to values.
		this.value = value;
	}

	/** @return the chosen value of the scale */
	public int getValue() {
		return value;
	}

	/** @return the question id and the value, for the logs */
	public String toString() {
		return "LickertAnswer to question " + getQuestionId() + ": " + value; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
