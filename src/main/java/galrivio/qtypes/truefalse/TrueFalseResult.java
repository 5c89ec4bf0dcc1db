package galrivio.qtypes.truefalse;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;
import galrivio.qtypes.mcq.MCQAnswer;

/**
 * Counts how many received answers chose true and how many false. An answer is an
 * {@link MCQAnswer} whose mask has index 0 for true and 1 for false; each set flag counts.
 */
public class TrueFalseResult extends Result {
	private int[] answerCounter = new int[TrueFalseQuestion.NOFANSWERS];
	private SentQuestion sentQuestion;

	protected void answerAdded(Answer a) {
		// Every answer added must be an MCQAnswer, or ClassCastException is thrown.
		boolean[] mask = ((MCQAnswer) a).getAnswerMask();
		// Bounded by both lengths, so a longer mask is cut off. A mask with both flags set adds to
		// both counts.
		for (int i = 0; i < mask.length && i < answerCounter.length; ++i) {
			if (mask[i]) {
				++answerCounter[i];
			}
		}
	}

	protected void init(SentQuestion q) {
		sentQuestion = q;
	}

	/** @return the counts, index 0 true, 1 false */
	public int[] getAnswerCounter() {
		// The live array is returned, so later answers also change what a caller holds.
		return answerCounter;
	}

	public SentQuestion getSentQuestion() {
		return sentQuestion;
	}
}
