/*
 * Pairs a list of languages with a timestamp supplied by the caller, both stored as given.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class LanguageList implements Serializable {

	List<Language> languages;
	Long timestamp;
	
	public LanguageList(List<Language> languages, Long timestamp) {
		this.languages = languages;
		this.timestamp = timestamp;
	}

	public List<Language> getLanguages() {
		return languages;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}
}
