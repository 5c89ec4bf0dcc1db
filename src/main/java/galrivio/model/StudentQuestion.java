package galrivio.model;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import galrivio.resources.messages.Messages;

/**
 * A question a student sent to the lecturer. Students may rate it: each rating is a vote for
 * (positive value) or against (negative value) the question, and each client's rating counts once.
 */
public class StudentQuestion implements Serializable {
	/** The id the server gives the question; -1 until it is received. */
	private int id = -1;
	private String questionText;
	/** The sum of the votes. */
	private int rating;
	/** The ClientRecords of the clients that rated the question. */
	private Set raters = new HashSet();

	/** @param questionText the student's question */
	public StudentQuestion(String questionText) {
		this.questionText = questionText;
	}

	public int getId() {
		return id;
	}

	/**
	 * Package private, so only classes of galrivio.model, such as the table model, can number
	 * questions.
	 */
	void setId(int id) {
		this.id = id;
	}

	public String getQuestionText() {
		return questionText;
	}

	/** @return the sum of the votes */
	public synchronized int getRating() {
		return rating;
	}

	/**
	 * Counts a client's vote: +1 for a positive value, -1 for a negative one.
	 *
	 * @return false if the client rated the question already, so the vote was not counted
	 */
	synchronized boolean addRating(ClientRecord client, int value) {
		// raters uses ClientRecord equality, so with multiple connections off each address votes
		// once; a second vote, even of the other sign, is ignored.
		if (!raters.add(client)) {
			return false;
		}
		// Only the sign counts: 5 adds 1, -3 subtracts 1, and 0 adds nothing but still uses up the
		// client's vote.
		rating += Integer.signum(value);
		return true;
	}

	/** Deletes all ratings. */
	synchronized void resetRatings() {
		rating = 0;
		raters.clear();
	}

	/** @return the rating and the number of votes, e.g. "+2 (4)" */
	public synchronized String getRatingString() {
		return MessageFormat.format(Messages.getString("StudentQuestion.ratingString"), new Object[] {
				new Integer(rating), new Integer(raters.size()) });
	}

	/** @return the question text, as the export tree shows it */
	public String toString() {
		return questionText;
	}
}
