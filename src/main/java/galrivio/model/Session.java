package galrivio.model;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;

import galrivio.qtypes.SentQuestion;

/**
 * The data of a lecture session: the sent questions with their results, the student questions
 * with their ratings and the open question file. Both models are Externalizable, so a session
 * file holds data and never the GUI listening to them.
 */
public class Session implements Serializable {
	private SentQuestionsTableModel sentTableModel;
	private ServerStudentQuestionTableModel studentQuestionModel;
	/**
	 * null while no question file is open.
	 */
	private File openFile;

	public Session(SentQuestionsTableModel sentTableModel, ServerStudentQuestionTableModel studentQuestionModel,
			File openFile) {
		this.sentTableModel = sentTableModel;
		this.studentQuestionModel = studentQuestionModel;
		this.openFile = openFile;
	}

	public SentQuestionsTableModel getSentTableModel() {
		return sentTableModel;
	}

	public ServerStudentQuestionTableModel getStudentQuestionModel() {
		return studentQuestionModel;
	}

	/** @return the question file open in the session, or null */
	public File getOpenFile() {
		return openFile;
	}

	public void setOpenFile(File openFile) {
		this.openFile = openFile;
	}

	/** @return true if the session changed since it was last saved */
	public boolean isDirty() {
		// Dirty if either model changed; setting the open file does not count.
		return sentTableModel.isDirty() || studentQuestionModel.isDirty();
	}

	/** Marks the session as saved. */
	public void wasSaved() {
		// Both models, so isDirty returns false right after this.
		sentTableModel.wasSaved();
		studentQuestionModel.wasSaved();
	}

	/** Deletes the answers of all sent questions and the ratings of all student questions. */
	public void reset() {
		for (Iterator it = sentTableModel.getQuestionList().iterator(); it.hasNext();) {
			((SentQuestion) it.next()).resetResult();
		}
		// One event for all rows after the loop, rather than one per question.
		sentTableModel.fireTableDataChanged();
		// resetRatings marks the student questions dirty, so a reset session counts as changed and
		// needs saving.
		studentQuestionModel.resetRatings();
	}
}
