package galrivio.qtypes;

/**
 * The panel of a question type that shows a question as the students see it.
 */
public interface AnswerPanel {
	/**
	 * @param question the question to show
	 * @param fillAnswer true to mark the right answers
	 */
	public void display(Question question, boolean fillAnswer);
}
