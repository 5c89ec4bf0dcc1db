package galrivio.control;

import java.util.EventObject;

import galrivio.qtypes.Question;

/**
 * Tells which question changed and whether the change concerned only its type specific data.
 */
public class QuestionChangeEvent extends EventObject {
	/** true if only the type specific part of the question changed, false for its name. */
	private boolean typeSpecificChange;

	/**
	 * @param question the question that changed
	 * @param typeSpecificChange true if only the type specific part changed
	 */
	public QuestionChangeEvent(Question question, boolean typeSpecificChange) {
		// EventObject rejects a null source, so a null question throws IllegalArgumentException
		// here.
		super(question);
		this.typeSpecificChange = typeSpecificChange;
	}

	/** @return the question that changed */
	public Question getQuestion() {
		// The source is the question given to the constructor and nothing here replaces it, so
		// this cast holds.
		return (Question) getSource();
	}

	/** @return true if only the type specific data changed, so the displayed name is unchanged */
	public boolean isTypeSpecificChange() {
		return typeSpecificChange;
	}
}
