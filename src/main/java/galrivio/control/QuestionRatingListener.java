package galrivio.control;

import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestionRating;

/**
 * Callback for each rating of a student question, with the client that sent it.
 */
public interface QuestionRatingListener {
	/**
	 * Each client's communicator thread may call this, so calls can arrive concurrently.
	 */
	public void ratingReceived(StudentQuestionRating rating, ClientRecord from);
}
