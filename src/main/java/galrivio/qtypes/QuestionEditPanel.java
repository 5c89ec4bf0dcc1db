package galrivio.qtypes;

/**
 * The panel of a question type that edits the type specific data of a question in the Edit tab.
 */
public interface QuestionEditPanel {
	/** Shows the question; later edits are written into it. */
	public void display(Question question);
}
