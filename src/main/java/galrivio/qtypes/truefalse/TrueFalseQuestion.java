/*
 * Models a question with exactly two fixed answers, the localized true and false texts, plus the
 * question text and a mask saying which answer is correct. The setters call dataChanged so
 * listeners in the superclass learn of edits. exportTypeDataTo writes one question element and one
 * answer element per index, each with number and isCorrect attributes. importTypeDataFrom reads
 * those attributes back into the mask. clone gives each copy its own mask array, and
 * cloneWithoutSolution drops the mask.
 */
package galrivio.qtypes.truefalse;

import java.io.Serializable;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.messages.Messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A "RightWrong Question Type."
 */
public class TrueFalseQuestion extends Question implements Serializable {
	/** The question text. */
	private String questionText = "";

	/** The number of possible answers. */
	public final static int NOFANSWERS = 2;

	/** The possible answers */
	final static String[] answers = { Messages.getString("TrueFalseQuestion.true"), //$NON-NLS-1$
			Messages.getString("TrueFalseQuestion.false") }; //$NON-NLS-1$

	/**
	 * Position of the true answer in answers and correctMask.
	 */
	final static int TRUE_INDEX = 0;

	/**
	 * Position of the false answer in answers and correctMask.
	 */
	final static int FALSE_INDEX = 1;

	/** Indicates if a possible answer is correct. */
	private boolean[] correctMask = new boolean[NOFANSWERS];

	/**
	 * Creates a new <code>TrueFalseQuestion</code> object.
	 */
	public TrueFalseQuestion() {
		// The factory key "truefalse" selects the type object handed to the superclass.
		super(QuestionTypeFactory.getType("truefalse")); //$NON-NLS-1$
	}

	/**
	 * @see galrivio.qtypes.Question#getAnswer(int)
	 */
	@Override
    public String getAnswer(int which) {
		// which must be 0 or 1, or an ArrayIndexOutOfBoundsException is thrown; the texts are read
		// once at class initialization, so later locale changes do not alter them.
		return answers[which];
	}

	/**
	 * @see galrivio.qtypes.Question#getCorrectMask()
	 */
	@Override
    public boolean[] getCorrectMask() {
		// Returns the live array, so a caller's writes change this question without a dataChanged
		// notification.
		return this.correctMask;
	}

	/**
	 * @see galrivio.qtypes.Question#setCorrectMask(boolean[])
	 */
	@Override
    public void setCorrectMask(boolean[] correctMask) {
		// Only the length is checked; the caller's array is kept by reference, not copied.
		if (correctMask.length != NOFANSWERS)
			throw new IllegalArgumentException("correctMask must have length 2, not " + correctMask.length); //$NON-NLS-1$
		this.correctMask = correctMask;
		dataChanged();
	}

	/**
	 * @see galrivio.qtypes.Question#getQuestionText()
	 */
	@Override
    public String getQuestionText() {
		return this.questionText;
	}

	/**
	 * @see galrivio.qtypes.Question#setQuestionText(java.lang.String)
	 */
	@Override
    public void setQuestionText(String questionText) {
		// Fires dataChanged only on a real change, e.g. setting "Q1" twice notifies once; a null
		// argument is always stored and always notifies.
		if (questionText == null
		        || (this.questionText == null) | !questionText.equals(this.questionText)) {
			this.questionText = questionText;
			dataChanged();
		}
	}

	/**
	 * @see galrivio.qtypes.Question#exportTypeDataTo(org.w3c.dom.Element)
	 */
	@Override
    protected void exportTypeDataTo(Element rightWrongElement) {
		Document doc = rightWrongElement.getOwnerDocument();
		Element questionElement = doc.createElement("question"); //$NON-NLS-1$
		questionElement.appendChild(doc.createTextNode(this.questionText));
		rightWrongElement.appendChild(questionElement);
		for (int i = 0; i < NOFANSWERS; i++) {
			Element answerElement = doc.createElement("answer"); //$NON-NLS-1$
			// The index, e.g. "0" for true, is what import uses to place the flag.
			answerElement.setAttribute("number", String.valueOf(i)); //$NON-NLS-1$
			answerElement.setAttribute("isCorrect", String.valueOf(this.correctMask[i])); //$NON-NLS-1$
			// The answer text is written for readability only; import ignores it.
			answerElement.appendChild(doc.createTextNode(getAnswer(i).toString()));
			rightWrongElement.appendChild(answerElement);
		}
	}

	/**
	 * @see galrivio.qtypes.Question#importTypeDataFrom(org.w3c.dom.Element)
	 */
	@Override
    protected void importTypeDataFrom(Element rightWrongElement) throws Exception {
		// getElementsByTagName searches all descendants, not just direct children.
		NodeList questionNodes = rightWrongElement.getElementsByTagName("question"); //$NON-NLS-1$
		if (questionNodes.getLength() != 1)
			throw new Exception(
			        "Mismatched data. RightWrong DOM node must have exactly one question element."); //$NON-NLS-1$
		Element questionElement = (Element) questionNodes.item(0);
		// An empty question element has no child and yields empty text; otherwise only the first
		// child node's value is taken.
		if (questionElement.getFirstChild() != null) {
			this.questionText = questionElement.getFirstChild().getNodeValue();
		}
		else
			this.questionText = ""; //$NON-NLS-1$
		NodeList answerNodes = rightWrongElement.getElementsByTagName("answer"); //$NON-NLS-1$
		for (int i = 0; i < answerNodes.getLength(); i++) {
			Element answerElement = (Element) answerNodes.item(i);
			String numberString = answerElement.getAttribute("number"); //$NON-NLS-1$
			// A missing or non-numeric attribute makes parseInt throw NumberFormatException, which
			// propagates.
			int index = Integer.parseInt(numberString);
			// Indexes of 2 or more are skipped, and any answer absent from the element keeps its
			// previous mask value.
			if (index < NOFANSWERS) {
				// Boolean.valueOf gives true only for "true" in any case; any other text gives
				// false.
				this.correctMask[index] = Boolean.valueOf(answerElement
				        .getAttribute("isCorrect")).booleanValue(); //$NON-NLS-1$
			}
			// else ignore!
		}
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
    public Object clone() {
		try {
			TrueFalseQuestion clone = (TrueFalseQuestion) super.clone();
			// Copying the array keeps edits to the clone's mask from reaching the original; the
			// immutable text can be shared.
			if (this.correctMask != null)
				clone.correctMask = this.correctMask.clone();
			return clone;
		}
		catch (CloneNotSupportedException e) {
			// Turned into an unchecked error so callers need no handler.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * @see galrivio.qtypes.Question#cloneWithoutSolution()
	 */
	@Override
    public Question cloneWithoutSolution() {
		TrueFalseQuestion clone = (TrueFalseQuestion) clone();
		// Removes the solution, leaving the copy with only the text and the fixed answers.
		clone.correctMask = null;
		return clone;
	}
}
