/*
 * Counts how many submitted answers ticked each answer slot. init sizes the counter from the
 * question's answer count and must run before answerAdded.
 */
package galrivio.qtypes.mcq;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;

public class MCQResult extends Result {
	private int[] answerCounter;
	private SentQuestion sentQuestion;


	protected void answerAdded(Answer a) {
		boolean[] mask = ((MCQAnswer)a).getAnswerMask();
		// Bounding by both lengths ignores mask entries past the answer count and tolerates
		// shorter masks.
		for (int i = 0; i < mask.length && i < answerCounter.length; ++i) {
			if (mask[i]) {
				++answerCounter[i];
			}
		}
	}

	protected final void init(SentQuestion q) {
		sentQuestion = q;
		answerCounter = new int[((MCQQuestion)q.getQuestion()).getAnswerCount()];
	}

	public int[] getAnswerCounter() {
		return answerCounter;
	}

	public SentQuestion getSentQuestion() {
		return sentQuestion;
	}
}
