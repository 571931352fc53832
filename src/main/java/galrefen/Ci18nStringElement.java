package galrefen;

/**
 * One row of a multi-language string: a language code (ISO 639, e.g. "en") and its text.
 */
public class Ci18nStringElement {

	private String language;
	private String str;

	/**
	 * Plain holder; neither value is checked, so null or empty strings are kept as given.
	 */
	public Ci18nStringElement(String language, String str) {
		this.language = language;
		this.str = str;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
