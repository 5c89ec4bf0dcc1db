package galrivio.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;

/**
 * Creates the standard dialogs of the server application.
 */
public class DialogFactory {

	/**
	 * No instances; only the static methods are used.
	 */
	private DialogFactory() {
	}

	/**
	 * Shows a modal error message with the server icon: the message in bold, the details below
	 * it. Both are HTML text, so they may hold tags such as <code>&lt;br&gt;</code>.
	 * 
	 * @param parent
	 *            the component the dialog is centred on, may be <code>null</code>
	 * @param message
	 *            what went wrong
	 * @param details
	 *            why, or what happens now; may be <code>null</code>
	 */
	public static void showServerErrorMessage(Component parent, String message, String details) {
		// message and details go in as they are, so a literal < or & in them must be escaped
		// first.
		StringBuffer text = new StringBuffer("<html><b>").append(message).append("</b>");
		if (details != null)
			text.append("<br><br>").append(details);
		text.append("</html>");
		// Modal: blocks the calling thread until the user closes the dialog.
		JOptionPane.showMessageDialog(parent, text.toString(),
				Messages.getString("DialogFactory.errorTitle"), JOptionPane.ERROR_MESSAGE,
				ServerResources.SERVER_ICON_SMALL);
	}
}
