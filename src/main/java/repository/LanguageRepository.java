package repository;

import android.content.Context;

import app.core.FileUtils;
import app.model.LanguageList;

/**
 * The languages and their categories as last downloaded, with the time of the download, kept in a
 * file; LanguageService uses them for a day.
 */
public class LanguageRepository {

    /**
     * Holds no state; the file is the only cache.
     */
    private static LanguageRepository instance;

    public static LanguageRepository getInstance() {
        if (instance == null) {
            instance = new LanguageRepository();
        }
        return instance;
    }

    public LanguageList loadCached(Context context) {
        // Can be null when nothing has been saved yet, so callers must check.
        return (LanguageList) FileUtils.readObject(context, "idiomas");
    }

    public void saveCached(Context context, LanguageList languages) {
        FileUtils.writeObject(context, "idiomas", languages);
    }
}
