package galrivio.model;

import galrivio.net.ServerDispatcher;

/**
 * The server's student questions. While the preference "enableStudentQuestionRating" is on, each
 * received question is passed on to the connected clients so they can rate it, and their ratings
 * count; while it is off, neither.
 */
public class ServerStudentQuestionTableModel extends StudentQuestionTableModel {

	public void studentQuestionReceived(StudentQuestion question, ClientRecord from) {
		// Listed even while rating is off, so the lecturer still sees every question.
		super.studentQuestionReceived(question, from);
		if (ServerPreferences.getBooleanProperty(ServerPreferences.ENABLE_STUDENT_QUESTION_RATINGS)) {
			// Sent after super gave the question its id, so ratings can refer to it.
			ServerDispatcher.getInstance().sendMessage(question);
		}
	}

	public void ratingReceived(StudentQuestionRating rating, ClientRecord from) {
		// While rating is off, ratings are dropped and the model stays unchanged and not dirty.
		if (ServerPreferences.getBooleanProperty(ServerPreferences.ENABLE_STUDENT_QUESTION_RATINGS)) {
			super.ratingReceived(rating, from);
		}
	}
}
