/*
 * Handles the server's answer to deleting a favourite: success removes the tapped card from the
 * listener's creation view, and failure shows a generic alert.
 */
package app.rating;

import app.callback.HttpRequestTask.HttpCallback;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

class DeleteCallback implements HttpCallback<String> {
	final DeleteClickListener listener;

	DeleteCallback(DeleteClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(String result) {
		// The result string is not read, so any success removes the card.
		listener.creationView.removePlayer(listener.card);
	}

	@Override
	public void onFailure(String responseBody, Exception error) {
		// The application context is used both to show the alert and to look up its text.
		ToastHelper.showAlert(listener.context.getApplicationContext(), 
				listener.context.getApplicationContext().getResources().getString(R.string.algo_salio_mal));
	}
}
