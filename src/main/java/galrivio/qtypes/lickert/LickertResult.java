/*
 * Tallies Likert answers for one sent question. init reads the question's bounds and sizes a
 * counter array with one slot per scale value, and each added answer increments its slot and feeds
 * running statistics, so init must run before answerAdded.
 */
package galrivio.qtypes.lickert;

import galrivio.qtypes.Answer;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;
import galrivio.util.StatsDataseries;

public class LickertResult extends Result {
	private SentQuestion sentQuestion;
	private int fromValue;
	private int toValue;
	private StatsDataseries statsData = new StatsDataseries();

	//index = value - fromValue
	private int[] valueCounter;

	public int[] getValueCounter() {
		return valueCounter;
	}

	public StatsDataseries getStatsData() {
		return statsData;
	}

	protected void init(SentQuestion sq) {
		sentQuestion = sq;

		LickertQuestion lq = (LickertQuestion) sq.getQuestion();
		fromValue = lq.getFromValue();
		toValue = lq.getToValue();
		// For example, bounds 1 to 6 give 6 slots.
		valueCounter = new int[toValue - fromValue + 1];
	}

	protected void answerAdded(Answer a) {
		int val = ((LickertAnswer) a).getValue();
		// Out-of-range values are clamped to the nearest bound, keeping the index valid; the
		// statistics also see the clamped value.
		if (val > toValue) {
			val = toValue;
		}
		if (val < fromValue) {
			val = fromValue;
		}
		valueCounter[val - fromValue]++;
		statsData.add(val);
	}

	public SentQuestion getSentQuestion() {
		return sentQuestion;
	}

}
