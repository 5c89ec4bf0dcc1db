package galrivio.qtypes.mcq;

import java.util.Arrays;

import galrivio.qtypes.Answer;

/**
 * A student's answer to a multiple-choice question: one flag per answer, true for the ticked
 * ones. It is the answer to a true/false question too, with two flags: index 0 true, 1 false.
 */
public class MCQAnswer extends Answer {
	private boolean[] answerMask;

	/**
	 * @param questionId the id of the sent question this answers
	 * @param answerMask one flag per answer, true for the ticked ones
	 */
	public MCQAnswer(int questionId, boolean[] answerMask) {
		super(questionId);
		// The array is kept as given: it is not copied and its length is not checked.
		this.answerMask = answerMask;
	}

	/** @return one flag per answer, true for the ticked ones */
	public boolean[] getAnswerMask() {
		return answerMask;
	}

	/** @return the question id and the flags, for the logs */
	public String toString() {
		return "MCQAnswer to question " + getQuestionId() + ": " + Arrays.toString(answerMask); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
