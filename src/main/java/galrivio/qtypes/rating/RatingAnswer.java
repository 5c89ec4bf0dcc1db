package galrivio.qtypes.rating;

import java.util.Arrays;

import galrivio.qtypes.Answer;

/**
 * A student's answer to a rating question: one rating per item.
 */
public class RatingAnswer extends Answer {
	private int[] ratings;

	/**
	 * @param questionId the id of the sent question this answers
	 * @param ratings one value of the scale per item
	 */
	public RatingAnswer(int questionId, int[] ratings) {
		super(questionId);
		// The ratings are kept as given: not copied, and checked neither in length nor against the
		// scale.
		this.ratings = ratings;
	}

	/** @return one value of the scale per item */
	public int[] getRatings() {
		return ratings;
	}

	/** @return the question id and the ratings, for the logs */
	public String toString() {
		return "RatingAnswer to question " + getQuestionId() + ": " + Arrays.toString(ratings); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
