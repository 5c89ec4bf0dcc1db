package galrivio.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import galrivio.control.QuestionRatingListener;
import galrivio.control.StudentQuestionListener;
import galrivio.resources.messages.Messages;

/**
 * The received student questions as a table: column 0 the rating, column 1 the question. Each
 * received question gets the next id, which ratings refer to. Externalizable, so a session file
 * holds the questions and never the table's listeners.
 */
public class StudentQuestionTableModel extends AbstractTableModel implements StudentQuestionListener,
		QuestionRatingListener, Externalizable {
	private static final String[] columnNames = { Messages.getString("StudentQuestionTableModel.rating"),
			Messages.getString("question") };
	private static final Class[] columnClasses = { Integer.class, String.class };

	private List questionList = new ArrayList();
	/** The id of the next received question. */
	private int nextId = 0;
	/** true if questions or ratings came in since the last save. */
	private boolean isDirty = false;

	public int getRowCount() {
		return questionList.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class getColumnClass(int column) {
		return columnClasses[column];
	}

	public synchronized Object getValueAt(int row, int column) {
		StudentQuestion question = (StudentQuestion) questionList.get(row);
		// An Integer, matching the class getColumnClass declares for column 0.
		return (column == 0) ? (Object) new Integer(question.getRating()) : question.getQuestionText();
	}

	/**
	 * Lists a received question under the next id. Synchronized with the table events, as each
	 * client's thread calls it: the table's listeners must not run on two threads at once.
	 */
	public synchronized void studentQuestionReceived(StudentQuestion question, ClientRecord from) {
		// Ids start at 0 and are never reused within this model, even after a restore.
		question.setId(nextId++);
		int row = questionList.size();
		questionList.add(question);
		isDirty = true;
		fireTableRowsInserted(row, row);
	}

	/** Counts a rating of a listed question, once per client. */
	public synchronized void ratingReceived(StudentQuestionRating rating, ClientRecord from) {
		for (int i = 0; i < questionList.size(); i++) {
			StudentQuestion question = (StudentQuestion) questionList.get(i);
			// addRating is false for a client that already voted, so a repeated vote fires no
			// event and leaves the model clean.
			if (question.getId() == rating.getQuestionId() && question.addRating(from, rating.getRating())) {
				isDirty = true;
				fireTableRowsUpdated(i, i);
			}
		}
	}

	/** Deletes the ratings of all questions. */
	public synchronized void resetRatings() {
		for (Iterator it = questionList.iterator(); it.hasNext();) {
			((StudentQuestion) it.next()).resetRatings();
		}
		// Dirty even when no question had a rating.
		isDirty = true;
		fireTableDataChanged();
	}

	/** @return a copy of the question list */
	public synchronized List getQuestionList() {
		// A copy, so callers can iterate without the lock while questions arrive; the
		// StudentQuestion objects themselves are shared.
		return new ArrayList(questionList);
	}

	/** @return true if questions or ratings came in since the last save */
	public synchronized boolean isDirty() {
		return isDirty;
	}

	/** Marks the data as saved. */
	public synchronized void wasSaved() {
		isDirty = false;
	}

	public synchronized void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(questionList);
		// nextId is saved so questions received after a restore get ids no saved question has.
		out.writeInt(nextId);
	}

	/**
	 * isDirty is not read back, so a restored model starts clean.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		synchronized (this) {
			questionList = (List) in.readObject();
			nextId = in.readInt();
		}
		// Fired outside the lock, after both fields are set.
		fireTableDataChanged();
	}
}
