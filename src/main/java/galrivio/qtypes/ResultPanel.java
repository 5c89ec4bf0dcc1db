package galrivio.qtypes;

/**
 * The panel of a question type that charts the result of a sent question and follows its
 * changes.
 */
public interface ResultPanel {
	/** Shows the result and observes it. */
	public void display(Result result);

	/** Stops observing the displayed result. */
	public void deregisterFromResult();

	/** Called on the Swing thread when the observed result got a new answer. */
	public void resultChanged(Result result);
}
