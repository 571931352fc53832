package galrefen;

/**
 * Short access to the translations of the loaded language.
 */
public class l {

	/**
	 * Returns the translation of the given text in the loaded language.
	 * 
	 * @param key
	 *                text to be translated.
	 * @return the translated text, or the key itself if there is no translation.
	 */
	static String s(String key) {

		// Returns key unchanged when no translation is loaded.
		return Ci18nString.getLangString(key);
		 

	}

}
