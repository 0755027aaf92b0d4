/*
 * Keeps favorite state for an opponent like its parent but draws no button, because bindView hides
 * the cell. The implicit no-arg parent constructor runs first and fetches nothing, so only the
 * live favorites request here fills selected and count. Its callback notifies the listener if one
 * has been set by then.
 */
package app.rating;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannenia.valdelia.ValdeLiaApp;

import java.util.List;

import app.callback.HttpRequestTask;
import app.model.Player;
import app.service.GameApi;

public class HiddenFavoriteChallengeItem extends FavoriteChallengeItem {
    public HiddenFavoriteChallengeItem(Player player) {
        opponent = player;
        GameApi.getInstance().getFavoritesForLive(ValdeLiaApp.getAppContext(), new HttpRequestTask.HttpCallback<List<Player>>() {
            @Override
            public void onSuccess(List<Player> favorites) {
                if (favorites.contains(opponent)) {
                    selected = true;
                }
                count = favorites.size();
                if (listener != null) {
                    listener.onLabelChanged(getLabel());
                }
                if (listener != null) {
                    listener.onIconChanged(getIconRes());
                }
            }

            @Override
            public void onFailure(String data, Exception e) {

            }
        });
    }

    @Override
    public void bindView(Context context, RelativeLayout cell, ImageView icon) {
        // INVISIBLE keeps the cell's space in the layout while hiding it, and no click handler is
        // attached to the icon.
        cell.setVisibility(View.INVISIBLE);
    }
}
