package galrivio.control;

import galrivio.model.ClientRecord;
import galrivio.model.StudentQuestion;

/**
 * Callback for each question a student sends, with the client that sent it.
 */
public interface StudentQuestionListener {
	/**
	 * Each client's communicator thread may call this, so calls can arrive concurrently.
	 */
	public void studentQuestionReceived(StudentQuestion question, ClientRecord from);
}
