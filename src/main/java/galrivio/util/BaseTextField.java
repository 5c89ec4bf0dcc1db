package galrivio.util;

import javax.swing.JTextField;

/**
 * The one-line text field of the question edit panels. It is a plain JTextField; the edit panels
 * use it so their text fields share one class.
 */
public class BaseTextField extends JTextField {

	/**
	 * Creates an empty text field.
	 */
	public BaseTextField() {
		// Adds nothing to JTextField. Settings meant for every edit panel's fields belong here.
		super();
	}
}
