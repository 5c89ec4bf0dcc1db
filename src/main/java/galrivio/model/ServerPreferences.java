/*
 * Keeps a fixed set of server settings, each typed as boolean, int or string, in the per-user
 * preferences node for this package, with built-in defaults used whenever nothing is stored. Each
 * setter checks the name against its type's set and compares with the current value; only then
 * does it write, flush and fire a change event whose source is the singleton instance. Getters
 * check the name the same way and read the stored value, falling back to the default. The static
 * initializer fills the defaults and type sets before any method can run, and takes the language
 * and country defaults from the JVM locale.
 */
package galrivio.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import galrivio.resources.messages.Messages;

public class ServerPreferences {

	/**
	 * One node shared by every getter and setter; stored values outlive the process and win over
	 * the defaults below.
	 */
	private static Preferences userPrefs;

	public static final String ALLOW_MULTIPLE_CONNECTIONS_PROPERTY = "allowMultipleConnections";
	public static final String ENABLE_STUDENT_QUESTION_RATINGS = "enableStudentQuestionRating";
	public static final String SHOW_NWLOAD_FIELDS_PROPERTY = "showNwLoadFields";
	public static final String LANGUAGE_PROPERTY = "language";
	public static final String COUNTRY_PROPERTY = "country";
	public static final String SESSION_BACKUP_INTERVAL_PROPERTY = "sessionBackupInterval";
	public static final String SESSION_BACKUP_DIR_PROPERTY = "sessionBackupDir";
	public static final String SESSION_BACKUP_ON_EXIT_PROPERTY = "sessionBackupOnExit";
	public static final String SESSION_RESTORE_ON_STARTUP_PROPERTY = "sessionRestoreOnStartup";

	/**
	 * The value's type must match the property's kind, because the getters cast it; a missing or
	 * mistyped entry leaves the getter's fallback of 0, false or "".
	 */
	private static final Map defaultValuesMap;
	/**
	 * These three sets decide which overloaded setter and typed getter accept a name; each
	 * property is in exactly one, and a name in none is rejected everywhere.
	 */
	private static final Set booleanPropertiesSet;
	private static final Set intPropertiesSet;
	private static final Set stringPropertiesSet;

	private static final ServerPreferences instance;

	private static PropertyChangeSupport changeSupport;

	static {
		userPrefs = Preferences.userNodeForPackage(ServerPreferences.class);
			defaultValuesMap = new HashMap();
			defaultValuesMap.put(ALLOW_MULTIPLE_CONNECTIONS_PROPERTY, Boolean.FALSE);
		defaultValuesMap.put(ENABLE_STUDENT_QUESTION_RATINGS, Boolean.TRUE);
		defaultValuesMap.put(SHOW_NWLOAD_FIELDS_PROPERTY, Boolean.FALSE);
		defaultValuesMap.put(SESSION_BACKUP_INTERVAL_PROPERTY , new Integer(2));
		// The backup directory defaults to the user's home directory as read at class load.
		defaultValuesMap.put(SESSION_BACKUP_DIR_PROPERTY , System.getProperty("user.home"));
		defaultValuesMap.put(SESSION_BACKUP_ON_EXIT_PROPERTY, Boolean.TRUE);
		defaultValuesMap.put(SESSION_RESTORE_ON_STARTUP_PROPERTY, Boolean.TRUE);
			String language = "en";
			String country = "US";
			Locale currentLocale = Locale.getDefault();
			Set validLocales = Messages.getAvailableLocales();
			// A match on the bare language is enough. For example, a default of de_CH with only
			// "de" offered fails the first test and passes the second, so "de" and "CH" become the
			// defaults; otherwise they stay en and US.
			if (validLocales.contains(currentLocale) || validLocales.contains(new Locale(currentLocale.getLanguage()))) {
				language = currentLocale.getLanguage();
				country = currentLocale.getCountry();
			}
		defaultValuesMap.put(LANGUAGE_PROPERTY, language);
		defaultValuesMap.put(COUNTRY_PROPERTY, country);

		booleanPropertiesSet = new HashSet();
		booleanPropertiesSet.add(ALLOW_MULTIPLE_CONNECTIONS_PROPERTY);
		booleanPropertiesSet.add(ENABLE_STUDENT_QUESTION_RATINGS);
		booleanPropertiesSet.add(SHOW_NWLOAD_FIELDS_PROPERTY);
		booleanPropertiesSet.add(SESSION_BACKUP_ON_EXIT_PROPERTY);
		booleanPropertiesSet.add(SESSION_RESTORE_ON_STARTUP_PROPERTY);
		
		intPropertiesSet = new HashSet();
		intPropertiesSet.add(SESSION_BACKUP_INTERVAL_PROPERTY);
		
		stringPropertiesSet = new HashSet();
		stringPropertiesSet.add(LANGUAGE_PROPERTY);
		stringPropertiesSet.add(COUNTRY_PROPERTY);
		stringPropertiesSet.add(SESSION_BACKUP_DIR_PROPERTY);

		instance = new ServerPreferences();
		// The instance must exist first so that every event names it as the source, which
		// listeners can compare against getInstance().
		changeSupport = new PropertyChangeSupport(instance);
	}

	public static ServerPreferences getInstance() {
		return instance;
	}

	private ServerPreferences() { }

	public static void setProperty(String propertyName, boolean value) {
		if (!booleanPropertiesSet.contains(propertyName)) {
			throw new IllegalArgumentException("Invalid boolean property: " + propertyName);
		}
		boolean oldValue = getBooleanProperty(propertyName);
		// Equal values return without writing or firing, so listeners only hear about real
		// changes.
		if (oldValue == value) {
			return;
		}
		userPrefs.putBoolean(propertyName, value);
		// A failed flush is only printed; the new value stays in the node and the event still
		// fires.
		try { userPrefs.flush(); } catch(BackingStoreException e) { e.printStackTrace(); }
		changeSupport.firePropertyChange(propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(value));
	}

	public static void setProperty(String propertyName, int value) {
		if (!intPropertiesSet.contains(propertyName)) {
			throw new IllegalArgumentException("Invalid int property: " + propertyName);
		}
		int oldValue = getIntProperty(propertyName);
		if (oldValue == value) {
			return;
		}
		userPrefs.putInt(propertyName, value);
		try { userPrefs.flush(); } catch(BackingStoreException e) { e.printStackTrace(); }
		changeSupport.firePropertyChange(propertyName, new Integer(oldValue), new Integer(value));
	}

	public static void setProperty(String propertyName, String value) {
		if (!stringPropertiesSet.contains(propertyName)) {
			throw new IllegalArgumentException("Invalid string property: " + propertyName);
		}
		// A null is stored as an empty string, so setting null while the value is already "" does
		// nothing.
		if (value == null) {
			value = "";
		}
		String oldValue = getStringProperty(propertyName);
		if (value.equals(oldValue)) {
			return;
		}
		userPrefs.put(propertyName, value);
		try { userPrefs.flush(); } catch(BackingStoreException e) { e.printStackTrace(); }
		changeSupport.firePropertyChange(propertyName, oldValue, value);
	}

	public static int getIntProperty(String propertyName) {
		if (!intPropertiesSet.contains(propertyName)) {
			throw new IllegalArgumentException("Invalid int property: " + propertyName);
		}
		int defaultValue = 0;
		// The catch turns a missing or non-Integer default into 0 instead of an exception.
		try { defaultValue = ((Integer) defaultValuesMap.get(propertyName)).intValue(); } catch (Exception e) {}
		return userPrefs.getInt(propertyName, defaultValue);
	}
	
	public static String getStringProperty(String propertyName) {
		if (!stringPropertiesSet.contains(propertyName)) {
			throw new IllegalArgumentException("Invalid string property: " + propertyName);
		}
		String defaultValue = "";
		try { defaultValue = (String) defaultValuesMap.get(propertyName); } catch (Exception e) {}
		return userPrefs.get(propertyName, defaultValue);
	}

	public static boolean getBooleanProperty(String propertyName) {
		if (!booleanPropertiesSet.contains(propertyName)) {
			throw new IllegalArgumentException("Invalid boolean property: " + propertyName);
		}
		boolean defaultValue = false;
		try { defaultValue = ((Boolean) defaultValuesMap.get(propertyName)).booleanValue(); } catch (Exception e) {}
		return userPrefs.getBoolean(propertyName, defaultValue);
	}

	public static void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * This listener hears only events for the given property name.
	 */
	public static void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public static void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public static void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

}
