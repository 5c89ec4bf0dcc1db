package galrivio.qtypes.lickert;

import java.io.Serializable;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Lickert scale question: a question text and a scale of whole numbers from a value to a value
 * (1 to 6 at start). It has no solution.
 */
public class LickertQuestion extends Question implements Serializable {
	/** The question text. */
	private String questionText = "";
	private int fromValue = 1;
	private int toValue = 6;

	public LickertQuestion() {
		super(QuestionTypeFactory.getType("lickert")); //$NON-NLS-1$
	}

	/**
	 * @see galrivio.qtypes.Question#getQuestionText()
	 */
	@Override
	public String getQuestionText() {
		return questionText;
	}

	/**
	 * @see galrivio.qtypes.Question#setQuestionText(java.lang.String)
	 */
	@Override
	public void setQuestionText(String questionText) {
		// A null text throws NullPointerException. An equal text fires no dataChanged.
		if (!questionText.equals(this.questionText)) {
			this.questionText = questionText;
			dataChanged();
		}
	}

	/** @return the lowest value of the scale */
	public int getFromValue() {
		return fromValue;
	}

	/** @param fromValue the lowest value of the scale */
	public void setFromValue(int fromValue) {
		// Not checked against toValue, although the answer panel's slider needs from <= to.
		if (fromValue != this.fromValue) {
			this.fromValue = fromValue;
			dataChanged();
		}
	}

	/** @return the highest value of the scale */
	public int getToValue() {
		return toValue;
	}

	/** @param toValue the highest value of the scale */
	public void setToValue(int toValue) {
		if (toValue != this.toValue) {
			this.toValue = toValue;
			dataChanged();
		}
	}

	/**
	 * Writes the attributes "from" and "to" and a "question" element with the text.
	 *
	 * @see galrivio.qtypes.Question#exportTypeDataTo(org.w3c.dom.Element)
	 */
	@Override
	protected void exportTypeDataTo(Element lickertElement) {
		Document doc = lickertElement.getOwnerDocument();
		lickertElement.setAttribute("from", String.valueOf(fromValue)); //$NON-NLS-1$
		lickertElement.setAttribute("to", String.valueOf(toValue)); //$NON-NLS-1$
		Element questionElement = doc.createElement("question"); //$NON-NLS-1$
		questionElement.appendChild(doc.createTextNode(questionText));
		lickertElement.appendChild(questionElement);
	}

	/**
	 * @see galrivio.qtypes.Question#importTypeDataFrom(org.w3c.dom.Element)
	 */
	@Override
	protected void importTypeDataFrom(Element lickertElement) throws Exception {
		// This searches all descendants, not only direct children.
		NodeList questionNodes = lickertElement.getElementsByTagName("question"); //$NON-NLS-1$
		if (questionNodes.getLength() != 1)
			throw new Exception("Mismatched data. Lickert DOM node must have exactly one question element."); //$NON-NLS-1$
		// Fields are set directly, so import fires no dataChanged.
		questionText = questionNodes.item(0).getTextContent();
		// A missing attribute reads as "", and parseInt then throws NumberFormatException out of
		// the import.
		fromValue = Integer.parseInt(lickertElement.getAttribute("from")); //$NON-NLS-1$
		toValue = Integer.parseInt(lickertElement.getAttribute("to")); //$NON-NLS-1$
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		try {
			// A shallow clone is enough, since the only fields are a String and two ints.
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * @return a plain clone, since the question has no solution
	 * @see galrivio.qtypes.Question#cloneWithoutSolution()
	 */
	@Override
	public Question cloneWithoutSolution() {
		return (Question) clone();
	}
}
