package galrivio.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import galrivio.control.AnswerListener;
import galrivio.net.ServerCommunicator;
import galrivio.net.ServerDispatcher;
import galrivio.net.message.QuestionMessage;
import galrivio.net.message.StopQuestionMessage;
import galrivio.qtypes.Answer;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;

import org.apache.log4j.Logger;

/**
 * Table data model used to store sent questions in the session tab.
 * 
 */
public class SentQuestionsTableModel extends AbstractTableModel implements AnswerListener, ServerResources,
        Externalizable, TableModelListener {

    /**
     * Not synchronized; access through the synchronized methods, as the answer and send paths run
     * on other threads.
     */
    private List questionList = new ArrayList();
    
    /**
     * set that contains question that are sent repetitive (e.g. not this table
     * model has to send unanswered questions to newly connected clients for as
     * long as the questions are open
     */
    private Set resendingQuestionSet = new HashSet();
    
    /** maps id to question */
    private Map questionMap = new HashMap();
    
    /**counter for our questions*/
    private int questionIdCounter = 0;

    /**flag indicating if the session was modified since the last save */
    private boolean isDirty = false;

    /** the column names */
    private static final String[] columnNames = { " ", Messages.getString("name"), Messages.getString("type"),
            Messages.getString("answers") };

    /** index for state column */
    public static final int COL_STATE = 0;

    /** index for name column */
    public static final int COL_NAME = 1;

    /** index for type column */
    public static final int COL_TYPE = 2;

    /** index for answers column */
    public static final int COL_ANSWERS = 3;

    /** the column classes */
    private static final Class[] columnClasses = { ImageIcon.class, String.class, String.class, String.class };

    // logging
    /** logger for questions and answers */
    private static final Logger log = Logger.getLogger("galrivio.data");

    /** logger for netlog: questions and answers from clients */
    private static final Logger netlog = Logger.getLogger("galrivio.net");

    /** for reference to the ServerDispatcher */
    private ServerDispatcher dispatcher;

    // Constructor

    /** Construct a SentQuestionsTableModel. */
    public SentQuestionsTableModel() {
        dispatcher = ServerDispatcher.getInstance();
        // The model listens to itself so that every table event it fires, including row inserts,
        // deletes and updates, marks the session dirty.
        addTableModelListener(this);
    }

    // Table stuff
    public int getRowCount() {
        return questionList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

	public Object getValueAt(int row, int column) {
		SentQuestion question = (SentQuestion) questionList.get(row);

		Object value;
		switch (column) {
		// State numbers: 0 resending, 1 open, 2 closed; unknown values are shown as closed.
		case COL_STATE:
			// state 0: resending, 1: open, anything else: closed
			switch (question.getState()) {
			case 0:
				value = STATE_RESENDING_ICON;
				break;

			case 1:
				value = STATE_OPEN_ICON;
				break;

			case 2:
				value = STATE_CLOSED_ICON;
				break;

			default:
				value = STATE_CLOSED_ICON;
			}
			break;
		case COL_NAME:
			value = question.getName();
			break;
		case COL_TYPE:
			value = question.getType().getDisplayName();
			break;
		case COL_ANSWERS:
			int ansCount = question.getResult().getAnswerCount();
			int receiversCount = question.getNofClients();
			// Shown as answers/receivers, e.g. "3/12" for 3 answers out of 12 clients that got the
			// question.
			value = ansCount + "/" + receiversCount;
			break;

		default:
			throw new IllegalArgumentException(Messages.getString("SentQuestionsTableModel.illegalColumnNumber") + ": "
					+ column);
		}
		return value;
	}
    
	/**
	 * all cells are not editable
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Add a question to the end of the list.
	 * 
	 * @param qst
	 *            the question to be added
	 * @return the index where the question was added
	 */
	private int addQuestion(SentQuestion qst) {
		int idx = questionList.size();
		questionList.add(qst);
		// The id-to-question map must stay in step with the list; deleteQuestion and
		// removeQuestions remove from both.
		questionMap.put(new Integer(qst.getId()), qst);
		fireTableRowsInserted(idx, idx);
		return idx;
	}

	/**
	 * Removes the question in the given row.
	 * 
	 * @param row
	 *            the row of the question
	 */
	public void deleteQuestion(int row) {
		// A synchronized block, not method: the modifier would change the class's serial version.
		synchronized (this) {
			SentQuestion questionToDelete = (SentQuestion) questionList.get(row);
			// a deleted question is no longer sent to new clients
			resendingQuestionSet.remove(questionToDelete);
			questionMap.remove(new Integer(questionToDelete.getId()));
			questionList.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}

	/**
	 * Updates the visual list representation of a changed question
	 * @param sentQuestion
	 */
	public void updated(SentQuestion sentQuestion) {
		// A question not in the list gives -1, and that row index is passed to the update event as
		// is.
		int row = questionList.indexOf(sentQuestion);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Returns the class of the given column
	 * 
	 * @param column
	 * @return
	 */
	public Class getColumnClass(int column) {
		return columnClasses[column];
	}

	/**
	 * Returns the question at the given row.
	 * 
	 * @param row
	 *            the row of the question
	 * @return the question
	 */
	public SentQuestion getQuestionAt(int row) {
		return (SentQuestion) questionList.get(row);
	}

	/**
	 * Returns the SentQuestion with the given id.
	 * 
	 * @param id
	 *            the id of the question to search
	 * @return the SentQuestion or null, if the id was not found
	 */
	public SentQuestion getQuestion(int id) {
		return (SentQuestion) questionMap.get(new Integer(id));
	}

	// -------------Answer handling--------------

	/**
	 * Called when an answer was received from a client. Synchronized with
	 * stopQuestions which might close a question while an answer for it arrives. Concurrency would not allow an add to
	 * the result when the question was already closed.
	 * 
	 * @param ans
	 *            the answer which was received
	 * @param clientRec
	 *            the ClientRecord of the client the answer was received from
	 */
	public synchronized void answerReceived(Answer ans, ClientRecord clientRec) {
		// Answers are matched by the question id in the answer, not by row, so they still find
		// questions whose row has moved.
		SentQuestion sentQuestion = getQuestion(ans.getQuestionId());

		if (sentQuestion == null) {
			// this can happen because on a bad connection the client will
			// always resend its old answers itself even if we already got the
			// answer and even deleted the question from our list
			log.info(MessageFormat.format(Messages.getString("SentQuestionsTableModel.answerToNonExistingQuestion"),
					clientRec));
		} else if (!sentQuestion.getType().getAnswerClass().isInstance(ans)) {
			// invalid answer type
			log.info(MessageFormat.format(Messages.getString("SentQuestionsTableModel.answerWithInvalidType"),
					clientRec));
		} else if (sentQuestion.getState() == 2) {
			// question already closed
			log.info(MessageFormat.format(Messages.getString("SentQuestionsTableModel.answerToClosedQuestion"),
					clientRec, sentQuestion.getName()));
		} else {
			Result rslt = sentQuestion.getResult();
			// Only the first answer from a client counts; resent duplicates are logged and
			// ignored.
			if (rslt.hasAnswered(clientRec)) {
				// the client already answered this question:
				// this may happen on a weak connection, where the answer was
				// received, but the confirmation never reached the client
				log.info(MessageFormat.format(Messages.getString("SentQuestionsTableModel.multipleAnswers"), clientRec,
						sentQuestion.getName()));
			} else {
				rslt.addAnswer(ans, clientRec);
				int row = questionList.indexOf(sentQuestion);

				// update the view
				if (row >= 0) {
					fireTableCellUpdated(row, COL_ANSWERS);
				}
			}
		}
	}

    // ----------Other stuff----------------------

	/**
	 * sets all questions passed by the given rows to closed and close them on receivers
	 * @param rows rows that should be closed.
	 */
	public synchronized void stopQuestions(int[] rows) {
		for (int iRows = 0; iRows < rows.length; iRows++) {
			int row = rows[iRows];
			// Rows must be valid indices; an out-of-range row throws before later rows are
			// processed.
			SentQuestion qst = (SentQuestion) questionList.get(row);
			if (qst != null) {
				// if the question is still resending remove it from repetitive
				// sent questions
				if (qst.getState() == 0) {
					resendingQuestionSet.remove(qst);
				}
				// close questions
				qst.setState(2);
				fireTableCellUpdated(row, COL_STATE);
				// Stop messages go to all clients through the dispatcher, once per row.
				dispatcher.sendMessage(new StopQuestionMessage(qst.getId()));
			}
		}
	}

	/**
	 * Sends the given question to the specified clients. Creates a clone of the question and removes the solution
	 * before it is sent to be displayed to the clients. Adds the question to this table model.
	 * 
	 * @param qst
	 *            the question that will be sent.
	 * @param repetitive
	 * 			  when <code>true</code> the question will be repetitive send to ensure that all clients receive it
	 * @param receptionPayload
	 *            bytes the clients send back on reception
	 * @param answerPayload
	 *            bytes the clients send back with their answer
	 */
	public synchronized void sendQuestion(Question qst, boolean repetitive, int receptionPayload, int answerPayload) {
		// setup up question properties (state 0: resending, 1: open)
		SentQuestion sentQst = new SentQuestion(qst, questionIdCounter++);
		// The id counter only grows, so ids stay unique within the session even after deletions;
		// it is saved and restored with the model.
		sentQst.setState(repetitive ? 0 : 1);
		sentQst.setPayloads(receptionPayload, answerPayload);

		// create a copy of the question without solution
		Question singleQst = sentQst.getQuestion().cloneWithoutSolution();

		// the receiving clients
		Set receivers = dispatcher.sendMessage(new QuestionMessage(singleQst, receptionPayload, answerPayload));

		// set the receivers
		sentQst.setReceivers(receivers);

		// add sent question to the table
		addQuestion(sentQst);

		// only if the question is send repetitive add it to the set
		if (sentQst.getState() == 0) {
			resendingQuestionSet.add(sentQst);
		}
	}

    
    /**
     * sends all repetitive questions that the given client has not received, yet
     * @param clientRec client to send questions to.
     */
	public synchronized void sendPendingQuestionsTo(ClientRecord clientRec) {
		// Held under this model's lock, so the resend set cannot change while it is iterated.
		Iterator iter = resendingQuestionSet.iterator();
		// send open questions to new clients
		ServerCommunicator serverCom = dispatcher.getServerCommunicator(clientRec);
		if (serverCom == null || !serverCom.isConnected()) {
			netlog.info(MessageFormat.format(Messages.getString("SentQuestionsTableModel.cannotSendOutstandingQuestions"),
					clientRec));
			return;
		}
		int sentcnt = 0;
		while (iter.hasNext()) {
			SentQuestion sentQst = (SentQuestion) iter.next();
			if (sentQst.wasReceivedBy(clientRec)) {
				// question has already been sent to the client's computer
				continue;
			}
			// send question without solution
			Question singleQst = sentQst.getQuestion().cloneWithoutSolution();
			// Late clients get the payload sizes of the original send.
			serverCom.sendMessage(new QuestionMessage(singleQst, sentQst.getReceptionPayload(), sentQst.getAnswerPayload()));
			sentcnt++;
			// Recording the receiver keeps the client from getting this question again on a later
			// call and raises the receiver count in the answers column.
			sentQst.addReceiver(clientRec);
			int row = questionList.indexOf(sentQst);
			if (row != -1) {
				// increase client count
				fireTableCellUpdated(row, COL_ANSWERS);
			}

		}
		if (sentcnt > 0) {
			netlog.info(MessageFormat.format(Messages.getString("SentQuestionsTableModel.sentPendingQuestions"),
					new Integer(sentcnt), clientRec));
		}
	}
    
	/**
	 * writes the model's data to the given stream
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The field order here must match readExternal exactly. Under this model's lock, so answers
		// and sends wait until the snapshot is written.
		synchronized (this) {
			out.writeObject(questionList);
			out.writeObject(questionMap);
			out.writeInt(questionIdCounter);
			out.writeObject(resendingQuestionSet);
		}
	}
	
	/**
	 * reads the model's data from the given stream
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The list and map are read as separate objects; Java serialization restores shared
		// references within one stream, so the map entries still point to the same SentQuestion
		// objects as the list.
		questionList = (List)in.readObject();
		questionMap = (Map)in.readObject();
		questionIdCounter = in.readInt();
		resendingQuestionSet = (Set)in.readObject();
		
		//send events to update view model
		this.fireTableDataChanged();
	}

	/**
	 * returns the dirty flag that signals that the session was modified
	 */
	public boolean isDirty() {
		return this.isDirty;
	}

	/**
	 * calles if the session was saved that it sets the dirty flag to false
	 */
	public void wasSaved() {
		this.isDirty = false;
	}

	/**
	 * when we send something to the view that means it has changed
	 */
	public void tableChanged(TableModelEvent e) {
		this.isDirty = true;
	}
	
	/**
	 * Removes the questions of all rows in the given array.
	 * @param rows the remote rows that shall be deleted 
	 */
	public synchronized void removeQuestions(int[] rows) {
		// remove from the highest row downwards so the remaining row indices stay valid
		int[] sortedRows = rows.clone();
		// Rows are sorted and removed from the highest index down; e.g. removing rows {1, 3}
		// removes 3 first, so row 1 still points to the intended question.
		Arrays.sort(sortedRows);
		for (int iRows = sortedRows.length - 1; iRows >= 0; iRows--) {
			SentQuestion qst = (SentQuestion) questionList.remove(sortedRows[iRows]);
			if (qst != null) {
				// if the question is still resending remove it from repetitive sent questions
				if (qst.getState() == 0) {
					resendingQuestionSet.remove(qst);
				}
				questionMap.remove(new Integer(qst.getId()));
				this.fireTableRowsDeleted(sortedRows[iRows], sortedRows[iRows]);
			}
		}
	}

	/**
	 * removes all the data from the model
	 */
	public synchronized void clear() {
		this.questionList.clear();
		this.resendingQuestionSet.clear();
		this.questionMap.clear();
		// The id counter is not reset, so questions sent after clearing keep getting new ids.
		this.fireTableDataChanged();
	}
	
	/**
	 * @return a copy of the questionList
	 */
	public synchronized List getQuestionList(){
		// Returning a copy lets callers iterate without holding this model's lock.
		return new ArrayList(questionList);
	}
	 
}
