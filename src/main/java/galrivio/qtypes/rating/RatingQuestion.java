package galrivio.qtypes.rating;

import java.io.Serializable;

import galrivio.qtypes.Question;
import galrivio.qtypes.QuestionTypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A rating question: a comment and five item slots, each rated by the students on a scale of
 * whole numbers from a value to a value (1 to 6 at start). The items in use are the slots up to
 * the last non-empty one. It has no solution.
 */
public class RatingQuestion extends Question implements Serializable {
	/** The number of item slots. */
	final static int NOFITEMS = 5;

	/** The comment, the question's text. */
	private String commentText = "";
	/** The item texts, empty for unused slots. */
	private String[] itemTexts = { "", "", "", "", "" };
	/**
	 * fromValue and toValue are set independently of each other; neither setter compares one bound
	 * with the other.
	 */
	private int fromValue = 1;
	private int toValue = 6;

	public RatingQuestion() {
		super(QuestionTypeFactory.getType("rating")); //$NON-NLS-1$
	}

	/** @return the comment */
	public String getCommentText() {
		return commentText;
	}

	/** @param commentText the comment */
	public void setCommentText(String commentText) {
		// Only a real change calls dataChanged, so setting the same text again notifies no one. A
		// null text throws NullPointerException here.
		if (!commentText.equals(this.commentText)) {
			this.commentText = commentText;
			dataChanged();
		}
	}

	/**
	 * @return the comment, so generic code can print the question's text
	 * @see galrivio.qtypes.Question#getQuestionText()
	 */
	@Override
	public String getQuestionText() {
		return commentText;
	}

	/** @return the lowest value of the scale */
	public int getFromValue() {
		return fromValue;
	}

	/** @param fromValue the lowest value of the scale */
	public void setFromValue(int fromValue) {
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
	 * @return the number of items in use: the index of the last non-empty item plus one
	 */
	public int getItemCount() {
		int count = NOFITEMS;
		// Counts down from the end past empty slots. The texts {"a", "", "c", "", ""} give 3, so
		// an empty slot before the last non-empty one still counts as in use. If all slots are
		// empty, the count is 0.
		while (count > 0 && itemTexts[count - 1].length() == 0) {
			count--;
		}
		return count;
	}

	/** @return the text of the item slot, 0 to 4 */
	public String getItemText(int which) {
		// A slot outside 0..4 throws ArrayIndexOutOfBoundsException.
		return itemTexts[which];
	}

	/**
	 * @param which the item slot, 0 to 4
	 * @param itemText the text; an empty text leaves the slot unused
	 */
	public void setItemText(int which, String itemText) {
		if (!itemText.equals(itemTexts[which])) {
			itemTexts[which] = itemText;
			dataChanged();
		}
	}

	/**
	 * Writes the attributes "from" and "to", a "comment" element with the comment and one "item"
	 * element per slot, with the attribute "number" and the item as text.
	 *
	 * @see galrivio.qtypes.Question#exportTypeDataTo(org.w3c.dom.Element)
	 */
	@Override
	protected void exportTypeDataTo(Element ratingElement) {
		Document doc = ratingElement.getOwnerDocument();
		ratingElement.setAttribute("from", String.valueOf(fromValue)); //$NON-NLS-1$
		ratingElement.setAttribute("to", String.valueOf(toValue)); //$NON-NLS-1$
		Element commentElement = doc.createElement("comment"); //$NON-NLS-1$
		commentElement.appendChild(doc.createTextNode(commentText));
		ratingElement.appendChild(commentElement);
		// All five slots are written, empty ones too, so the "number" attribute brings each text
		// back to its own slot on import.
		for (int i = 0; i < NOFITEMS; i++) {
			Element itemElement = doc.createElement("item"); //$NON-NLS-1$
			itemElement.setAttribute("number", String.valueOf(i)); //$NON-NLS-1$
			itemElement.appendChild(doc.createTextNode(itemTexts[i]));
			ratingElement.appendChild(itemElement);
		}
	}

	/**
	 * Reads what exportTypeDataTo writes; items with a number outside 0..4 are ignored.
	 *
	 * @see galrivio.qtypes.Question#importTypeDataFrom(org.w3c.dom.Element)
	 */
	@Override
	protected void importTypeDataFrom(Element ratingElement) throws Exception {
		// getElementsByTagName searches all descendants, not only children, so a "comment" nested
		// deeper also counts towards the single one allowed.
		NodeList commentNodes = ratingElement.getElementsByTagName("comment"); //$NON-NLS-1$
		if (commentNodes.getLength() != 1)
			throw new Exception("Mismatched data. Rating DOM node must have exactly one comment element."); //$NON-NLS-1$
		commentText = commentNodes.item(0).getTextContent();
		// getAttribute returns "" for a missing attribute, so a missing or non-numeric bound makes
		// parseInt throw NumberFormatException. By then the comment has already been replaced.
		fromValue = Integer.parseInt(ratingElement.getAttribute("from")); //$NON-NLS-1$
		toValue = Integer.parseInt(ratingElement.getAttribute("to")); //$NON-NLS-1$
		NodeList itemNodes = ratingElement.getElementsByTagName("item"); //$NON-NLS-1$
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Element itemElement = (Element) itemNodes.item(i);
			int index = Integer.parseInt(itemElement.getAttribute("number")); //$NON-NLS-1$
			// A slot without a matching "item" element keeps its current text.
			if (index >= 0 && index < NOFITEMS)
				itemTexts[index] = itemElement.getTextContent();
		}
	}

	/**
	 * A copy with its own item array.
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		try {
			RatingQuestion clone = (RatingQuestion) super.clone();
			// super.clone copies only the array reference; without this line the clone and the
			// original would share and change one item array.
			clone.itemTexts = itemTexts.clone();
			return clone;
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
		// The cast holds because clone returns the result of super.clone on this object.
		return (Question) clone();
	}
}
