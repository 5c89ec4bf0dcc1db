package galrivio.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import galrivio.resources.messages.Messages;

public class AboutDialog extends JDialog {

	/**
	 * Single-column container: every label sits in column 0, and their GridBagConstraints give
	 * them rows 0 to 4.
	 */
	JPanel centerPanel = new JPanel();
	JLabel licenseLabel = new JLabel();
	JLabel copyrightLabel = new JLabel();
	JLabel authorsLabel = new JLabel();
	JLabel versionLabel = new JLabel();
	JLabel linkLabel = new JLabel();

	public AboutDialog(JFrame parent) {
		// Modal with an empty title, so input to the parent is blocked until the dialog closes.
		super(parent, "", true);
		// A failure while building the labels is only printed, and the dialog is still packed with
		// whatever was set up before it.
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// pack must follow initComponents, because the preferred size depends on the texts and
		// fonts set there.
		pack();
	}

	private void initComponents() throws Exception {
		centerPanel.setLayout(new GridBagLayout());
		// Swing renders label text that starts with <html> as HTML, which supplies the bold, link
		// and line-break markup.
		versionLabel.setText("<html><b>ETH Lecture Communicator 1.0</b></html>");
		linkLabel.setText("<html><a href=\"http://project.example\">http://project.example</a></html>");
		copyrightLabel.setText("<html>Copyright &copy;2003-2006 Alex Example</html>");
		authorsLabel.setText(
				"<html><b>"+Messages.getString("AboutDialog.author")+"</b><br>"+
				"Alex Example &lt;alex.example/at/mail.example&gt;<br>"+
				"<br><b>"+Messages.getString("AboutDialog.contributors")+"</b><br>"+
				"Contributor One &lt;contributor1/at/mail.example&gt; - Prototype development, Romanian localization<br>"+
				"Contributor Two &lt;contributor2/at/mail.example&gt; - True/false question type"+
				"<br>Contributor Three &lt;contributor3/at/mail.example&gt; - Usability, Italian localization<br>"+
				"Contributor Four &lt;contributor4/at/mail.example&gt; - Russian localization<br>"+
				"Contributor Five &lt;contributor5/at/mail.example&gt; - Chinese localization</html>");
		
		// The smaller font is derived from the label's current font, so it follows the look and
		// feel; for example, 12 pt becomes 9.6 pt.
		Font font = copyrightLabel.getFont();
		// Use a slightly smaller size of the font.
		Font smallFont = font.deriveFont(0.8f * font.getSize());
		licenseLabel.setFont(smallFont);

		// Explicit <br> tags fix the line breaks, because an HTML label without a width limit
		// would keep each paragraph on one long line.
		licenseLabel.setText(
			"<html>"+
			"This program is free software; you can redistribute it and/or modify<br>"+
			"it under the terms of the GNU General Public License as published by<br>"+
			"the Free Software Foundation; either version 2 of the License, or<br>"+
			"(at your option) any later version.<br>"+
			"<br>"+
			"This program is distributed in the hope that it will be useful,<br>"+
			"but WITHOUT ANY WARRANTY; without even the implied warranty of<br>"+
			"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the<br>"+
			"GNU General Public License for more details.<br>"+
			"<br>"+
			"You should have received a copy of the GNU General Public License<br>"+
			"along with this program; if not, write to the Free Software<br>"+
			"Foundation, Inc., 675 Mass Ave, Cambridge, MA 02139, USA."+
			"</html>");

		// All weights are 0, so the column keeps its preferred width and any extra space goes to
		// the margins around it.
		centerPanel.add(versionLabel, new GridBagConstraints(
				0, // x
				0, // y
				1, // width
				1, // height
				0.0, // weightx
				0.0, // weighty
				GridBagConstraints.CENTER, // anchor
				GridBagConstraints.NONE, // fill
				new Insets(20, 20, 6, 20), // insets
				0, // ipadx
				0)); // ipady
		centerPanel.add(copyrightLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20, 12, 20), 0, 0));
		centerPanel.add(linkLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20, 12, 20), 0, 0));
		// Authors are anchored WEST and the license NORTHWEST, so they align left within the
		// column width set by the widest label, while the rows above stay centered.
		centerPanel.add(authorsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 12, 20), 0, 0));
		centerPanel.add(licenseLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 20, 20, 20), 0, 0));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// Closing the window disposes the dialog instead of only hiding it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
