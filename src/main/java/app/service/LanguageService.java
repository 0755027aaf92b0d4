package app.service;

import android.content.Context;

import app.callback.HttpRequestTask;
import app.callback.HttpRequestTask.HttpCallback;
import app.model.Language;
import app.model.LanguageList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import repository.LanguageRepository;

import java.util.Date;
import java.util.List;

public class LanguageService extends ApiService {

	protected static LanguageService instance;
	protected List<Language> languages;
	protected Language selectedLanguage;
	
	/**
	 * Gets the language service, creates it if necessary.
	 * 
	 * @return service Language API (never null)
	 */
	public static LanguageService getInstance() {
		if (LanguageService.instance == null) {
			LanguageService.instance = new LanguageService();
		}
		return LanguageService.instance;
	}
	
	/**
	 * Checks if there are languages and categories in the cache.
	 * 
	 * @return <code>true</code> if valid
	 */
	private boolean hasValidCache(LanguageList languageList){

		// Only the first language is checked for categories; later languages may still have none.
		return languageList.getLanguages() != null && languageList.getLanguages().size() > 0 &&
				languageList.getLanguages().get(0).getCategories() != null &&
				languageList.getLanguages().get(0).getCategories().size() > 0; 
	}
	
	/**
	 * Loads languages from memory, from the cached file if valid or remotely.
	 * 
	 * @param context
	 */
	public void loadLanguages(final Context context, String address, final HttpCallback<List<Language>> callback) {
		
		// Read from memory if available
		if (languages != null) {
			callback.onSuccess(languages);
			return;
		}
		// Read from local cache if available
		LanguageList languageList = LanguageRepository.getInstance().loadCached(context);
		// Checks run left to right, so a null list never reaches the expiry or content checks.
		if (languageList != null && !isCacheExpired(languageList.getTimestamp())
				&& hasValidCache(languageList)) {
			// Cache is less than one day old and has categories
			languages = languageList.getLanguages();
			callback.onSuccess(languageList.getLanguages());
		} else {
			// Download languages from server
			HttpRequestTask request = createRequest();
			
			request.setPath("getIdiomas");
			request.setCallback(new HttpCallback<String>() {

				@Override
				public void onSuccess(String result) {
	
					try {
						Gson gson = ApiService.createGson();
						// The TypeToken keeps the List element type, which a plain class literal
						// would lose.
						List<Language> languageList = gson.fromJson(result, new TypeToken<List<Language>>(){}.getType());
						languages = languageList;
						// Without a context the result still goes to memory and the caller, but is
						// not written to the file cache.
						if (context != null) {
							// Store the result for future use
							LanguageRepository.getInstance().saveCached(context, new LanguageList(languageList, new Date().getTime()));
						}
						callback.onSuccess(languageList);
					}
					catch(Exception e) {
						e.printStackTrace();
						callback.onFailure("", e);
					}
				}

				@Override
				public void onFailure(String error, Exception exception) {
					
					callback.onFailure(error, exception);
				}});
			request.execute();
		}
	}

	/**
	 * Checks if cache has already more than 24h.
	 * 
	 * @param lastTimeCached the last cache time in ms
	 * @return <code>true</code> if expired
	 */
	private boolean isCacheExpired(Long lastTimeCached) {
		
		Date currentDate = new Date();
		long currentTime = currentDate.getTime();
		// Throws if the stored timestamp is null.
		long cacheDifference = currentTime - lastTimeCached;
		// 86400000 ms is 24 h; a cache written exactly 24 h ago still counts as valid.
		return cacheDifference > 86400000L;
	}

	/**
	 * @return the selectedLanguage
	 */
	public Language getSelectedLanguage() {
		return selectedLanguage;
	}

	/**
	 * @param selectedLanguage the selectedLanguage to set
	 */
	public void setSelectedLanguage(Language selectedLanguage) {
		this.selectedLanguage = selectedLanguage;
	}
}
