package galrivio;

import java.util.Locale;

import javax.swing.UIManager;

import galrivio.gui.server.ServerMainFrame;
import galrivio.model.ServerPreferences;
import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Startup entry point: configures locale, platform properties, logging and look and feel before
 * any Swing component exists.
 */
public class StartServerGUI implements ServerResources {
	public StartServerGUI() {
		// Create the main frame of the server program.  The rest of the applications starts from
		// there.
		new ServerMainFrame().setVisible(true);
	}

	public static void main(String[] args) {
		// Localize the application messages.
		String language = ServerPreferences.getStringProperty("language");
		String country = ServerPreferences.getStringProperty("country");
		// A missing language or country preference is replaced before the Locale constructor,
		// which rejects null.
		Messages.setLocale(new Locale(language != null ? language : "",
		                              country != null ? country : ""));
		// Some special settings for various platforms.
		System.setProperty("com.apple.mrj.application.apple.menu.about.name",
		                   Messages.getString("StartServerGUI.progNameServer"));
		// These properties are set before the first frame is built. The about-menu name is read
		// after setLocale, so it comes out localized.
		System.setProperty("apple.laf.useScreenMenuBar", "true");

		// Setup the logging system.
		try {
			// The basic console setup comes first, so log output still has somewhere to go if the
			// properties file cannot be loaded.
			BasicConfigurator.configure();
			PropertyConfigurator.configure(LOG4J_PROPERTIES_URL);
		} catch (Exception e) { e.printStackTrace(); }

		// Try to set the platform's look and feel on the components.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) { e.printStackTrace(); }

		Logger.getLogger("galrivio").info(Messages.getString("StartServerGUI.startingServerGUI"));

		try {
			// Create the main frame of the server program.  The rest of the applications starts
			// from there.
			new StartServerGUI();
		} catch (Throwable e) {
			// Any failure while building the main frame is logged, and the program exits with
			// status 1.
			Logger.getLogger("galrivio").error(Messages.getString("StartServerGUI.uncaughtException") + ": ", e);
			System.exit(1);
		}
	}
}
