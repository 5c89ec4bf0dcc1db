/*
 * Serves localized strings from the messages resource bundle and lists the locales named in
 * languages.conf. resourceBundle stays null until setLocale loads it, so setLocale has to run
 * before getString.
 */
package galrivio.resources.messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

public class Messages {
	private static final String LANGUAGES_FILE = "languages.conf"; //$NON-NLS-1$

	private static final String BUNDLE_NAME = "galrivio.resources.messages.messages"; //$NON-NLS-1$
	private static ResourceBundle resourceBundle = null;
	private static Set availableLocales = null;

	private Messages() {
	}

	/**
	 * The default locale changes only if the full locale or its bare language is listed, e.g.
	 * de_CH passes when "de" is listed. The bundle is then loaded for the default locale either
	 * way.
	 */
	public static void setLocale(Locale locale) {
		if (getAvailableLocales().contains(locale)
		        || getAvailableLocales().contains(new Locale(locale.getLanguage())))
			Locale.setDefault(locale);
		resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	public static String getString(String key) {
		try {
			return resourceBundle.getString(key);
		}
		catch (MissingResourceException e) {
			// A missing key comes back as e.g. "!foo.bar!", so it shows up visibly in the UI.
			return '!' + key + '!';
		}
	}

	/**
	 * Each line such as "de_CH" is split on the underscore into language and country; "en" gives
	 * an empty country. On a read error the message is printed and the locales read so far are
	 * returned, wrapped as unmodifiable.
	 */
	public static Set getAvailableLocales() {
		if (availableLocales != null)
			return availableLocales;
		Set s = new HashSet();
		BufferedReader in = new BufferedReader(new InputStreamReader(Messages.class
		        .getResourceAsStream(LANGUAGES_FILE)));
		try {
			String line = null;
			while ((line = in.readLine()) != null) {
				String locale = line.trim();
				// Blank lines and lines starting with # are skipped.
				if (locale.equals("") || locale.startsWith("#"))
					// ignore empty line or comment
					continue;
				StringTokenizer tokenizer = new StringTokenizer(locale, "_");
				String language = "";
				String country = "";
				if (tokenizer.hasMoreTokens())
					language = tokenizer.nextToken();
				if (tokenizer.hasMoreTokens())
					country = tokenizer.nextToken();
				s.add(new Locale(language, country));
			}
		}
		catch (Exception e) {
			System.err.println("Error while reading language list from file " + LANGUAGES_FILE);
			e.printStackTrace();
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
			}
		}
		return Collections.unmodifiableSet(s);
	}
}
