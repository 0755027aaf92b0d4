/*
 * Lets the user mark an opponent as a favorite and start a challenge against them. Constructing
 * with a player asks GameApi for the favorites list; its callback sets selected and count, then
 * notifies the listener. toggleFavorite reads both values, updates the view at once, then confirms
 * or rolls back when the addFavorite request answers. Label and icon both derive from selected, so
 * each state change is followed by pushing both to the listener.
 */
package app.rating;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.desafios.activities.DesafioMundialActivity;
import com.lannenia.valdelia.view.commons.ToastHelper;

import java.util.List;

import app.callback.HttpRequestTask;
import com.bumptech.glide.Glide;
import app.model.Player;
import app.service.GameApi;

public class FavoriteChallengeItem extends ChallengeItem {

    /**
     * True once the opponent is known to be a favorite, either from the fetched list or from an
     * add that has not yet failed.
     */
    protected boolean selected;
    /**
     * Size of the favorites list from the last successful fetch; it stays 0 until the
     * constructor's request succeeds.
     */
    protected int count;

    @Override
    public String getLabel() {
        return ValdeLiaApp.getInstance().getApplicationContext().getResources().getString(
                selected ? R.string.favorito : R.string.agregar_favorito);
    }

    @Override
    public void toggleFavorite(Context context) {
        // Favorites are only added here, never removed, so tapping an already selected item does
        // nothing.
        if (selected) {
            return;
        }
        // Rejects the add when the list is already at the level's limit: with a limit of 5 and
        // count 5, only the hint is shown.
        if (count >= GameApi.getInstance().getCurrentPlayer(context).getLevel().getMinFavorites()) {
            GameApi.getInstance().getCurrentPlayer(context).getLevel().showFavoritesHint(context);
            return;
        }
        // Selected is set before the request so the view changes immediately; onFailure sets it
        // back to false and shows a toast.
        selected = true;
        listener.onLabelChanged(getLabel());
        listener.onIconChanged(getIconRes());
        GameApi.getInstance().addFavorite(opponent, new HttpRequestTask.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                selected = true;
                listener.onLabelChanged(getLabel());
                listener.onIconChanged(getIconRes());
            }

            @Override
            public void onFailure(String data, Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.favorito_no_agregado), Toast.LENGTH_SHORT).show();
                selected = false;
                listener.onLabelChanged(getLabel());
                listener.onIconChanged(getIconRes());
            }
        });
    }

    @Override
    public void bindView(Context context, RelativeLayout cell, ImageView icon) {
        cell.setVisibility(View.VISIBLE);
        Glide.with(context).load(R.drawable.btn_new_chal_287).into(icon);
        icon.setOnClickListener(v -> openChallenge(context));
    }

    public void openChallenge(Context context) {
        // With zero fruits the challenge is not opened and a toast with a fruit icon is shown
        // instead.
        if (GameApi.getInstance().getCurrentPlayer(context).getFruits() < 1) {
            ToastHelper.showIcon(context.getApplicationContext(), context.getResources().getString(R.string.necesitas_dos_frutas), R.drawable.fruta_128);
            return;
        }

        Intent intent = new Intent(context, DesafioMundialActivity.class);
        intent.putExtra("jugDesafiado", opponent);
        context.startActivity(intent);
    }

    public FavoriteChallengeItem(Player player) {
        super(player);
        GameApi.getInstance().getFavorites(new HttpRequestTask.HttpCallback<List<Player>>() {
            @Override
            public void onSuccess(List<Player> favorites) {
                // contains depends on Player equality to find the opponent in the returned list.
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
    public void loadIcon(Context context, ImageView destination) {
        Glide.with(context).load(getIconRes()).into(destination);
    }

    protected int getIconRes() {
        return selected ? R.drawable.fav : R.drawable.fav_gris;
    }

    public FavoriteChallengeItem() {
        super();
    }
}
