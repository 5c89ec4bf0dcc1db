package galrivio.qtypes.mcq;

import java.io.Serializable;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A multiple-choice question: a question text and five answer slots, each with a flag telling
 * whether it is right. The answers in use are the slots up to the last non-empty one. The
 * question allows either a single answer (the default) or several.
 */
public class MCQQuestion extends Question implements Serializable {
	/** The number of answer slots. */
	final static int NOFANSWERS = 5;

	/** The question text. */
	private String questionText = "";

	/** The answer texts, empty for unused slots. */
	private String[] answers = { "", "", "", "", "" };

	/** Indicates if an answer is correct; null on a copy made by cloneWithoutSolution(). */
	private boolean[] correctMask = new boolean[NOFANSWERS];

	/** True if students may tick only one answer. */
	private boolean singleAnswer = true;

	/**
	 * Creates a new question with empty text and answers, none of them right.
	 */
	public MCQQuestion() {
		super(QuestionTypeFactory.getType("mcq")); //$NON-NLS-1$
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
		if (!questionText.equals(this.questionText)) {
			this.questionText = questionText;
			dataChanged();
		}
	}

	/**
	 * @see galrivio.qtypes.Question#getAnswer(int)
	 */
	@Override
	public String getAnswer(int which) {
		// which must be 0 to 4; other values throw ArrayIndexOutOfBoundsException.
		return answers[which];
	}

	/**
	 * Sets the text of one answer slot.
	 *
	 * @param which the slot, 0 to 4
	 * @param answer the text; an empty text leaves the slot unused
	 */
	public void setAnswer(int which, String answer) {
		// A null text throws NullPointerException. An equal text fires no dataChanged.
		if (!answer.equals(answers[which])) {
			answers[which] = answer;
			dataChanged();
		}
	}

	/**
	 * @return the number of answers in use: the index of the last non-empty answer plus one
	 */
	public int getAnswerCount() {
		// For example, answers "a", "", "c", "", "" give 3, so the empty slot 1 is counted. All
		// slots empty give 0.
		int count = NOFANSWERS;
		while (count > 0 && answers[count - 1].length() == 0) {
			count--;
		}
		return count;
	}

	/**
	 * @see galrivio.qtypes.Question#getCorrectMask()
	 */
	@Override
	public boolean[] getCorrectMask() {
		// The live array: MCQEditPanel changes it in place and sets it again.
		return correctMask;
	}

	/**
	 * Keeps the given array, one flag per slot. Always counts as a change, since the array may be
	 * the one getCorrectMask() returned, changed in place.
	 *
	 * @see galrivio.qtypes.Question#setCorrectMask(boolean[])
	 */
	@Override
	public void setCorrectMask(boolean[] correctMask) {
		// A null array throws NullPointerException here.
		if (correctMask.length != NOFANSWERS)
			throw new IllegalArgumentException("correctMask must have length 5, not " + correctMask.length); //$NON-NLS-1$
		// The array is stored itself, not copied, so later changes to it change the question.
		this.correctMask = correctMask;
		dataChanged();
	}

	/** @return true if students may tick only one answer */
	public boolean hasSingleAnswer() {
		return singleAnswer;
	}

	/** @param singleAnswer true if students may tick only one answer */
	public void setHasSingleAnswer(boolean singleAnswer) {
		if (singleAnswer != this.singleAnswer) {
			this.singleAnswer = singleAnswer;
			dataChanged();
		}
	}

	/**
	 * Writes the "singleAnswer" attribute, a "question" element with the text and one "answer"
	 * element per slot, with the attributes "number" and "isCorrect" and the answer as text.
	 *
	 * @see galrivio.qtypes.Question#exportTypeDataTo(org.w3c.dom.Element)
	 */
	@Override
	protected void exportTypeDataTo(Element mcqElement) {
		Document doc = mcqElement.getOwnerDocument();
		// Written as "true" or "false".
		mcqElement.setAttribute("singleAnswer", String.valueOf(singleAnswer)); //$NON-NLS-1$
		Element questionElement = doc.createElement("question"); //$NON-NLS-1$
		questionElement.appendChild(doc.createTextNode(questionText));
		mcqElement.appendChild(questionElement);
		for (int i = 0; i < NOFANSWERS; i++) {
			Element answerElement = doc.createElement("answer"); //$NON-NLS-1$
			answerElement.setAttribute("number", String.valueOf(i)); //$NON-NLS-1$
			// A copy without solution has no mask, so every isCorrect is written as false.
			answerElement.setAttribute("isCorrect", String.valueOf(correctMask != null && correctMask[i])); //$NON-NLS-1$
			answerElement.appendChild(doc.createTextNode(answers[i]));
			mcqElement.appendChild(answerElement);
		}
	}

	/**
	 * Reads what exportTypeDataTo writes. Answers with a number outside 0..4 are ignored; a missing
	 * "singleAnswer" attribute means a single answer.
	 *
	 * @see galrivio.qtypes.Question#importTypeDataFrom(org.w3c.dom.Element)
	 */
	@Override
	protected void importTypeDataFrom(Element mcqElement) throws Exception {
		NodeList questionNodes = mcqElement.getElementsByTagName("question"); //$NON-NLS-1$
		if (questionNodes.getLength() != 1)
			throw new Exception("Mismatched data. MCQ DOM node must have exactly one question element."); //$NON-NLS-1$
		questionText = questionNodes.item(0).getTextContent();
		// A missing attribute means true. Any value other than "true", in any case, means false.
		singleAnswer = !mcqElement.hasAttribute("singleAnswer") //$NON-NLS-1$
				|| Boolean.valueOf(mcqElement.getAttribute("singleAnswer")).booleanValue(); //$NON-NLS-1$
		NodeList answerNodes = mcqElement.getElementsByTagName("answer"); //$NON-NLS-1$
		for (int i = 0; i < answerNodes.getLength(); i++) {
			Element answerElement = (Element) answerNodes.item(i);
			// A missing or non-numeric number throws NumberFormatException. With duplicate numbers
			// the later element wins.
			int index = Integer.parseInt(answerElement.getAttribute("number")); //$NON-NLS-1$
			if (index >= 0 && index < NOFANSWERS) {
				// Slots with no answer element keep their current text and flag.
				answers[index] = answerElement.getTextContent();
				correctMask[index] = Boolean.valueOf(answerElement.getAttribute("isCorrect")).booleanValue(); //$NON-NLS-1$
			}
		}
	}

	/**
	 * A copy with its own answer and mask arrays.
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		try {
			MCQQuestion clone = (MCQQuestion) super.clone();
			// Copying the arrays keeps edits to the clone's slots and mask away from the original.
			// The String elements need no copy.
			clone.answers = answers.clone();
			if (correctMask != null)
				clone.correctMask = correctMask.clone();
			return clone;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * @return a copy whose getCorrectMask() returns null
	 * @see galrivio.qtypes.Question#cloneWithoutSolution()
	 */
	@Override
	public Question cloneWithoutSolution() {
		MCQQuestion clone = (MCQQuestion) clone();
		// With no mask, the answer panel ticks nothing and the export writes every isCorrect as
		// false.
		clone.correctMask = null;
		return clone;
	}
}
