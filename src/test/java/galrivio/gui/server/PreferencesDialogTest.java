/*
 * Sets every stored preference to a known value, opens the dialog and reads its private fields by
 * reflection to check what it shows, then changes some controls, presses OK and reads the stored
 * values back. The preferences named in KEYS are saved before each test and restored after it,
 * once the dialog is disposed.
 */
package galrivio.gui.server;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import galrivio.model.PreferencesSnapshot;
import galrivio.model.ServerPreferences;
import galrivio.resources.messages.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Preferences: show() shows every stored preference, the backup spinner is enabled only for an
 * interval above 0, and OK stores the changes. The preferences are restored afterwards.
 */
public class PreferencesDialogTest {
	private static final String[] KEYS = { "allowMultipleConnections", "enableStudentQuestionRating",
			"showNwLoadFields", "language", "country", "sessionBackupInterval", "sessionBackupDir",
			"sessionBackupOnExit", "sessionRestoreOnStartup" };
	private PreferencesSnapshot saved;
	private PreferencesDialog dialog;

	@BeforeClass
	public static void setUpClass() {
		Messages.setLocale(Locale.ENGLISH);
	}

	@Before
	public void setUp() {
		// A new snapshot and dialog are made for each test, so one test's changes do not carry
		// into another.
		saved = new PreferencesSnapshot(KEYS);
		dialog = new PreferencesDialog();
	}

	@After
	public void tearDown() throws Exception {
		dialog.dispose();
		saved.restore();
	}

	@Test
	public void showDisplaysAndOkStores() throws Exception {
		ServerPreferences.setProperty("allowMultipleConnections", true);
		ServerPreferences.setProperty("enableStudentQuestionRating", false);
		ServerPreferences.setProperty("showNwLoadFields", true);
		ServerPreferences.setProperty("language", "en");
		ServerPreferences.setProperty("country", "");
		ServerPreferences.setProperty("sessionBackupInterval", 0);
		ServerPreferences.setProperty("sessionBackupDir", "/backups/here");
		ServerPreferences.setProperty("sessionBackupOnExit", false);
		ServerPreferences.setProperty("sessionRestoreOnStartup", true);
		// The dialog reads the stored preferences when it is shown, so the values set above must
		// be in place before this call.
		dialog.show();
		assertTrue(button("multiConnectionCheckBox").isSelected());
		assertFalse(button("questionRatingCheckBox").isSelected());
		assertTrue(button("loadFieldsCheckBox").isSelected());
		// The language combo box lists locales by their display name in English, so the stored
		// code "en" is compared through Locale.
		assertEquals(new Locale("en").getDisplayName(Locale.ENGLISH),
				((JComboBox) field("languageComboBox")).getSelectedItem().toString());
		JSpinner spinner = (JSpinner) field("backupIntervalSpinner");
		// An interval of 0 means no timed backup: the box is unticked and the spinner is disabled.
		assertFalse(button("backupIntervalCheckBox").isSelected());
		assertFalse(spinner.isEnabled());
		assertEquals("/backups/here", ((JTextField) field("backupDirField")).getText());
		assertFalse(button("sessionBackupOnExitCheckBox").isSelected());
		assertTrue(button("sessionRestoreOnStartupCheckBox").isSelected());

		// The dialog is disposed and shown again so that it reads the new interval of 7.
		dialog.dispose();
		ServerPreferences.setProperty("sessionBackupInterval", 7);
		dialog.show();
		assertTrue(button("backupIntervalCheckBox").isSelected());
		assertTrue(spinner.isEnabled());
		assertEquals(7, spinner.getValue());

		button("backupIntervalCheckBox").doClick();
		assertFalse(spinner.isEnabled());
		// Unticking the box sets the spinner to 0 and disables it.
		assertEquals(0, spinner.getValue());
		button("backupIntervalCheckBox").doClick();
		assertTrue(spinner.isEnabled());
		// Ticking it again enables the spinner with 2, not the 7 it showed before.
		assertEquals(2, spinner.getValue());

		button("multiConnectionCheckBox").doClick();
		button("sessionBackupOnExitCheckBox").doClick();
		spinner.setValue(12);
		// The OK button is found by its English text, which depends on the locale set in
		// setUpClass.
		find(dialog.getContentPane(), Messages.getString("PreferencesDialog.ok")).doClick();
		// Pressing OK disposes the dialog, so it is no longer displayable.
		assertFalse(dialog.isDisplayable());
		assertFalse(ServerPreferences.getBooleanProperty("allowMultipleConnections"));
		assertTrue(ServerPreferences.getBooleanProperty("sessionBackupOnExit"));
		assertEquals(12, ServerPreferences.getIntProperty("sessionBackupInterval"));
		// Preferences the test did not touch must keep their values after OK.
		assertFalse(ServerPreferences.getBooleanProperty("enableStudentQuestionRating"));
		assertEquals("/backups/here", ServerPreferences.getStringProperty("sessionBackupDir"));
	}

	private Object field(String name) throws Exception {
		// setAccessible lets the test read the dialog's private fields.
		Field field = PreferencesDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	private AbstractButton button(String name) throws Exception {
		return (AbstractButton) field(name);
	}

	/**
	 * The search is depth first and returns the first button with exactly the text, or null.
	 */
	private static JButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText())) {
				return (JButton) c;
			}
			JButton found = (c instanceof Container) ? find((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
