/*
 * Picks one language from a locale and a list of available codes, loads that language's tag
 * translations from properties files and looks them up by tag. Each loadFromFile call adds to the
 * same map, so a later file overwrites an equal tag. A missing tag returns a default or "[tag]".
 * In debug mode the calling site is also recorded, and dispose prints the missing keys as a
 * template.
 */
package com.renrevex.ge.i18n;

import com.renrevex.ge.Ge;
import com.renrevex.ge.files.File;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** Translations loaded from properties files whose keys are written as tag.language. */
public class Translate {
	
	static final String DEFAULT_LANGUAGE = "en";
	
	final String language;
	
	boolean debug;
	
	TreeMap<String, String> missing;

	private final String[] availableLanguages;

	
	final HashMap<String, String> translation;

	public Translate() {
		// "en" is both the only candidate and the fallback, so this constructor always resolves to
		// "en".
		this(Locale.getDefault(), DEFAULT_LANGUAGE);
	}

	public Translate(Locale locale, String... availableLanguages) {
		this.availableLanguages = availableLanguages;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String languageCountry = language + "_" + country;
		String prefixMatch = null;
		String languageMatch = null;
		String languageCountryMatch = null;
		// An exact language_country match stops the scan; otherwise the first exact language match
		// and the first prefix match are kept. For locale pt_BR with {"en", "pt_PT"} there is no
		// exact match, so the prefix rule picks "pt_PT".
		for (String available : availableLanguages) {
			if (available.equals(languageCountry)) { 
				languageCountryMatch = available;
				break;
			}
			if (languageMatch == null && available.equals(language)) {
				languageMatch = available;
			}
			if (prefixMatch == null && available.startsWith(language)) {
				prefixMatch = available;
			}
		}
		if (languageCountryMatch != null) {
			this.language = languageCountryMatch;
		}
		else if (languageMatch != null) {
			this.language = languageMatch;
		}
		else if (prefixMatch != null) {
			this.language = prefixMatch;
		}
		else {
			this.language = DEFAULT_LANGUAGE;
		}
		translation = new HashMap<String, String>();
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public  void loadFromFile(File file) {
		Properties props = new Properties();
		try (InputStream in = file.read()) {
			props.load(new InputStreamReader(in, "UTF8"));
		} catch (Exception e) {
			Ge.log.e("Unable to load language file: " + file, e);
		}
		String langPostfix = "." + language;
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// For language "pt", key "menu.start.pt" gives tag "menu.start". Only a key ending in
			// the postfix counts. end > 1 requires at least two characters before the postfix.
			int end = key.endsWith(langPostfix) ? key.length() - langPostfix.length() : -1;
			if (end > 1) {
				String name = key.substring(0, end);
				translation.put(name, value);
			}
		}
	}

	public String getLanguage() {
		return language;
	}
	
	public String get(String tag) {
		return get(tag, null);
	}
	
	public String get(String tag, String defaultValue) {
		String result = translation.get(tag);
		if (result == null) {
			if (debug) {
				if (missing == null) missing = new TreeMap<>();
				// Index 0 is getStackTrace itself and index 1 is this method, so index 2 is the
				// frame that called it. Only the latest site is kept for each tag.
				StackTraceElement s1 = Thread.currentThread().getStackTrace()[2];
				String debugInfo = String.format("%s - %s - %s():%d", s1.getClassName(), s1.getFileName(), s1.getMethodName(), s1.getLineNumber());
				missing.put(tag, debugInfo);
			}
			if (defaultValue == null) {
				defaultValue = "[" + tag + "]";
			}
		}
		else defaultValue = result;
		return defaultValue;
	}

	public String format(String tag, Object...params) {
		return String.format(get(tag), params);
	}
	
	public void dispose() {
		if (debug && missing != null) {
			System.err.println("Missing translation tags:");
			for (Map.Entry<String, String> entry : missing.entrySet()) {
				for (String lang : availableLanguages) {
					String postFix = "." + lang;
					// Prints one empty "tag.lang = " line for each available language, ready to
					// fill in a properties file.
					System.err.println(entry.getKey() + postFix + " = ");
				}
			}
			missing = null;
		}
		// After this every lookup returns its default until files are loaded again.
		translation.clear();
	}

}
