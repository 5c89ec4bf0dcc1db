package galrivio.model;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The stored values of some server preferences, taken when it is made and put back by
 * {@link #restore()}, so that a test leaves the preferences as it found them.
 */
public class PreferencesSnapshot {
	/**
	 * Keys are read in the user node of ServerPreferences' package.
	 */
	private static final Preferences prefs = Preferences.userNodeForPackage(ServerPreferences.class);
	private final String[] keys;
	private final String[] saved;

	public PreferencesSnapshot(String... keys) {
		this.keys = keys;
		saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// A null default marks a key with no stored value, which restore removes.
			saved[i] = prefs.get(keys[i], null);
		}
	}

	/** Puts the stored values back, without telling the listeners; a key that had none is removed. */
	public void restore() throws BackingStoreException {
		for (int i = 0; i < keys.length; i++) {
			if (saved[i] == null) {
				prefs.remove(keys[i]);
			} else {
				prefs.put(keys[i], saved[i]);
			}
		}
		// Writes the restored values to the backing store.
		prefs.flush();
	}
}
