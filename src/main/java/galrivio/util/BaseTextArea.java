package galrivio.util;

import javax.swing.JTextArea;

/**
 * The multi-line text area of the question edit panels: a JTextArea that wraps its lines at word
 * boundaries, so long question texts stay within the panel's width.
 */
public class BaseTextArea extends JTextArea {

	/**
	 * Creates an empty text area that wraps lines at word boundaries.
	 */
	public BaseTextArea() {
		super();
		setLineWrap(true);
		// Without word wrap style, lines would break between any two characters and split words.
		setWrapStyleWord(true);
	}
}
