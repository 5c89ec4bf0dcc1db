package galrivio.model;

import java.io.Serializable;

/**
 * One client's rating of one student question: a positive value votes for it, a negative one
 * against it.
 */
public class StudentQuestionRating implements Serializable {
	private int questionId;
	private int rating;

	/**
	 * @param questionId the id of the rated student question
	 * @param rating positive for, negative against
	 */
	public StudentQuestionRating(int questionId, int rating) {
		// Matched against StudentQuestion.getId; an id no listed question has is ignored.
		this.questionId = questionId;
		// Any int; only its sign counts, so 7 and 1 weigh the same.
		this.rating = rating;
	}

	public int getQuestionId() {
		return questionId;
	}

	public int getRating() {
		return rating;
	}

	public String toString() {
		return "StudentQuestionRating[id=" + questionId + ", " + rating + "]";
	}
}
