package galrivio.model;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import galrivio.control.QuestionChangeEvent;
import galrivio.control.QuestionChangeListener;
import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionType;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.messages.Messages;
import galrivio.util.XMLHelpers;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table data model used to store the question list in the lectures tab.
 */
public class EditQuestionTableModel extends AbstractTableModel implements QuestionChangeListener {

	/** the table's list of questions */
	private List questionList = Collections.synchronizedList(new ArrayList());

	/** the column names */
	public static final String[] columnNames = { Messages.getString("name"), Messages.getString("type") };

	/** the column classes */
	public static final Class[] columnClasses = { String.class, String.class };

	// logging
	private static final Logger log = Logger.getLogger("galrivio.data");

	/** flag indicating if the data was modified since the last backup */
	private boolean hasDirtyData = false;

	/**
	 * Every method here reads the same synchronized list that Swing uses to render rows, so row
	 * indices match the list positions.
	 */
	public int getRowCount() {
		return questionList.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Both columns hold strings, so the columnClasses array is not consulted.
	 */
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public Object getValueAt(int row, int column) {
		Question qst = (Question) questionList.get(row);

		Object value;
		switch (column) {
		case 0:
			value = qst.getName();
			break;
		case 1:
			value = qst.getType().getDisplayName();
			break;
		default:
			// Only columns 0 and 1 exist; any other index is a caller error.
			throw new IllegalArgumentException("Illegal column number: " + column);
		}
		return value;
	}

	/** all cells are not editable */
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
	public int addQuestion(Question qst) {
		// The index is taken before adding, so it equals the new row's position for the insert
		// event.
		int idx = questionList.size();
		questionList.add(qst);
		// The model listens to each question it holds so edits mark the data dirty and refresh the
		// row; deleteQuestion removes this listener again.
		qst.addChangeListener(this);
		hasDirtyData = true;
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
		Question questionToDelete = (Question) questionList.remove(row);
		questionToDelete.removeChangeListener(this);
		hasDirtyData = true;
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Returns the question in the given row.
	 * 
	 * @param row
	 *            the row of the question
	 * @return the question
	 */
	public Question getQuestionAt(int row) {
		return (Question) questionList.get(row);
	}

	/**
	 * Returns the index of the question in the model.
	 * 
	 * @param qst
	 *            the question
	 * @return the index of the question in the model or -1, if it is not contained
	 */
	public int indexOf(Question qst) {
		return questionList.indexOf(qst);
	}

	/**
	 * Stores all questions in a new xml document. Resets the 'dirtyData' flag.
	 * 
	 * @return the document with the stored question
	 * @throws IllegalStateException if a question cannot be exported; the flag is kept then
	 */
	public Document storeInDocument() {
		// create document containing questions
		Document doc = XMLHelpers.createNewDocument("lim-data");
		// Iteration over a synchronized list is not itself synchronized, so concurrent
		// modification during export can throw.
		for (Iterator iter = questionList.iterator(); iter.hasNext();) {
			Question qst = (Question) iter.next();
			try {
				Element questionElem = doc.createElement("question");
				questionElem.setAttribute("type", qst.getType().getId());
				qst.exportTo(questionElem);
				doc.getDocumentElement().appendChild(questionElem);
			} catch (Exception e) {
				log.error(Messages.getString("EditQuestionTableModel.couldNotExportQuestion"), e);
				// No document without this question: the data stays dirty and the caller is told.
				throw new IllegalStateException(Messages.getString("EditQuestionTableModel.couldNotExportQuestion")
						+ " \"" + qst.getName() + "\"", e);
			}
		}
		hasDirtyData = false;
		return doc;
	}

	/**
	 * Imports the questions that are stored in the given document and appends them to the existing questions.
	 * 
	 * @param doc
	 *            the document with the questions
	 * @return <code>true</code> if the import was successful, <code>false</code> if errors occured.
	 */
	public boolean importFrom(Document doc) {
		Element dataElem = doc.getDocumentElement();
		// A document with any other root element is rejected before anything is added.
		if (!"lim-data".equals(dataElem.getTagName())) {
			return false;
		}
		boolean success = true;
		// now load the questions:
		NodeList questionElems = dataElem.getChildNodes();
		for (int i = 0; i < questionElems.getLength(); i++) {
			Node curNode = questionElems.item(i);
			// Only direct child elements named "question" are imported; text nodes and other
			// elements are logged at debug level and skipped.
			if (curNode instanceof Element && "question".equals(curNode.getNodeName())) {
				Element qstElem = (Element) curNode;
				QuestionType qstType = QuestionTypeFactory.getType(qstElem.getAttribute("type"));
				if (qstType == null) {
					log
							.error(MessageFormat.format(Messages
									.getString("EditQuestionTableModel.importErrorUnknownType"), qstElem
									.getAttribute("type"), qstElem));
					success = false;
					// An unknown type marks the import as failed but does not stop the remaining
					// questions from loading.
					continue;
				}
				Question qst = null;
				try {
					qst = (Question) qstType.getQuestionClass().newInstance();
				} catch (Exception e) {
					log.error(Messages.getString("EditQuestionTableModel.couldNotInstantiateQuestion"), e);
					success = false;
					continue;
				}

				try {
					// A question is added to the list only after it imported without error, so a
					// half-read question never appears in the table.
					qst.importFrom(qstElem);
					questionList.add(qst);
					qst.addChangeListener(this);
					int idx = questionList.size() - 1;
					fireTableRowsInserted(idx, idx);
				} catch (Exception e) {
					log.error(MessageFormat.format(Messages.getString("EditQuestionTableModel.questionImportError"),
							new Integer(i), qstType.getId())
							+ ":", e);
					success = false;
				}
			} else {
				log.debug(Messages.getString("EditQuestionTableModel.ignoringDOMNode") + ": " + curNode);
			}
		}
		// Questions already appended stay in the model even when this returns false; importing
		// does not set the dirty flag.
		return success;
	}

	/**
	 * Removes all questions.
	 */
	public void reset() {
		// The last index is captured before clearing so the delete event covers rows 0 to idx.
		int idx = questionList.size() - 1;
		hasDirtyData = false;
		if (idx < 0) {
			return; // avoid all the overhead if the list is already empty
		}

		// Listeners registered on the cleared questions are not removed here.
		questionList.clear();
		fireTableRowsDeleted(0, idx);
	}

	/**
	 * Updates the table when one of the contained questions changes.
	 */
	public void questionChanged(QuestionChangeEvent qce) {
		// Events for questions no longer in the list are ignored.
		Question qst = qce.getQuestion();
		int idx = questionList.indexOf(qst);
		if (idx != -1) {
			hasDirtyData = true;
			if (!qce.isTypeSpecificChange()) {
				// only changes outside the type specific part affect the
				// displayed columns, so only then the row is refreshed
				fireTableRowsUpdated(idx, idx);
			}
		}
	}

	/**
	 * Determines if the data was modified since the last backup.
	 * 
	 * @return <code>true</code> if the data was modified since the last backup, <code>false</code> otherwise.
	 */
	public boolean hasDirtyData() {
		return hasDirtyData;
	}
}
