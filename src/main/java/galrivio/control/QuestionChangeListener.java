package galrivio.control;

/**
 * Callback for changes of a question's data, e.g. its name or its type specific fields.
 */
public interface QuestionChangeListener {
	/**
	 * Runs on the thread that changed the question, once per registered listener.
	 */
	public void questionChanged(QuestionChangeEvent event);
}
