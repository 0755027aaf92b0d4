package filter;

import app.model.Language;

import java.util.Collection;

/**
 * A screen that filters or creates challenges by language: it is handed the whole language list
 * and the same list split into free and official languages.
 */
public interface DesafiosFilter {

	/**
	 * The full language list; the other two setters receive its free and official parts.
	 */
	void setIdiomas(Collection<Language> idiomas);

	void setIdiomasLibres(Collection<Language> idiomas);

	void setIdiomasOficiales(Collection<Language> idiomas);
}
