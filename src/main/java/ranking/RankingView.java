package ranking;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.Loader;
import com.lannenia.valdelia.view.commons.SpinnerLoader;

import java.util.List;
import java.util.Locale;

import app.core.ThemeResources;
import app.model.Player;
import app.rating.ChallengeItem;
import app.rating.FavoriteChallengeItem;
import app.rating.FavoritesTab;
import app.rating.PlayerCardView;
import app.rating.PlayerDialog;
import app.service.GameApi;

/**
 * One ranking page: a title, the time left until the tournament closes, and the players in the
 * order the server sends them, each with the points the listener gives for this ranking. A tap on
 * a player asks the listener to load him and then shows his profile. A refreshable page reloads
 * through the listener when the list is pulled down.
 */
public class RankingView extends FrameLayout implements Loader {

    public interface PlayerCallback {
        void onPlayerLoaded(Player player);
    }

    public interface RankingListener {
        long getRankingPoints(Player player);

        void loadPlayer(Long id, PlayerCallback callback);

        void onRefresh();
    }

    private final RankingListener listener;
    private final float scale;
    private final Typeface typeFace;
    private final AutoResizeTextView titleView, timeView;
    private final LinearLayout rows;
    private final SpinnerLoader spinner;
    /**
     * Seconds left when the list arrived, and the elapsed seconds of the screen at that moment.
     */
    private long expirationTime, expirationElapsed, elapsed;

    public RankingView(Context context, final RankingListener listener, boolean refreshable) {
        super(context);
        this.listener = listener;
        // One percent of the shorter screen side; every size on the page is a multiple of it.
        scale = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
        typeFace = ThemeResources.getInstance().getNunitoTypeface(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = newText(ThemeResources.getInstance().getBlueColor(), Gravity.CENTER);
        // The title box is 80 by 12 units and the time box 40 by 7; the text shrinks to fit them.
        content.addView(titleView, new LinearLayout.LayoutParams((int) (80 * scale), (int) (12 * scale)));
        timeView = newText(ThemeResources.getInstance().getDarkRedColor(), Gravity.CENTER);
        content.addView(timeView, new LinearLayout.LayoutParams((int) (40 * scale), (int) (7 * scale)));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        View list = scroll;
        if (refreshable) {
            final SwipeRefreshLayout refresh = new SwipeRefreshLayout(context);
            refresh.addView(scroll);
            // The page's own spinner shows the reload, so the pull indicator goes away at once.
            refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh.setRefreshing(false);
                    listener.onRefresh();
                }
            });
            list = refresh;
        }
        // Height 0 with weight 1 lets the list take whatever height the title and time leave.
        content.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The spinner is drawn over this page while the listener loads data.
        spinner = new SpinnerLoader(context, this, scale, new SpinnerLoader.LoadFinishedListener() {
            @Override
            public void onFinished() {
            }
        });
    }

    private AutoResizeTextView newText(int color, int gravity) {
        AutoResizeTextView text = new AutoResizeTextView(getContext());
        text.setTypeface(typeFace);
        text.setTextColor(color);
        text.setGravity(gravity);
        // Single line with a minimum size of 1, so long text shrinks to fit the fixed box instead
        // of wrapping.
        text.setMaxLines(1);
        text.setMinTextSize(1f);
        return text;
    }

    public void setTitulo(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces the list; places are numbered from 1 in the order given.
     */
    public void setJugadores(List<Player> players) {
        // Old rows are removed first so that a reload replaces the list instead of appending to
        // it.
        rows.removeAllViews();
        int place = 1;
        for (final Player player : players) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (3 * scale), (int) scale, (int) (3 * scale), (int) scale);
            AutoResizeTextView placeText = newText(ThemeResources.getInstance().getOrangeColor(), Gravity.CENTER);
            // Post-increment, so the first row shows 1.
            placeText.setText(String.valueOf(place++));
            row.addView(placeText, new LinearLayout.LayoutParams((int) (10 * scale), (int) (7 * scale)));
            row.addView(new PlayerCardView(getContext(), player, (int) (15 * scale), false));
            AutoResizeTextView name = newText(ThemeResources.getInstance().getGreyColor(), Gravity.CENTER_VERTICAL);
            name.setText(player.getNombre());
            // The name takes the width left after the place (10 units), the card (15 units) and
            // the points (25 units).
            row.addView(name, new LinearLayout.LayoutParams(0, (int) (7 * scale), 1f));
            AutoResizeTextView points = newText(ThemeResources.getInstance().getBlueColor(), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            points.setText(listener.getRankingPoints(player) + " " + getResources().getString(R.string.puntos));
            row.addView(points, new LinearLayout.LayoutParams((int) (25 * scale), (int) (7 * scale)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only when the listener's callback delivers the loaded
                    // player.
                    listener.loadPlayer(Long.valueOf(player.getId()), new PlayerCallback() {
                        @Override
                        public void onPlayerLoaded(Player loaded) {
                            showPlayer(loaded);
                        }
                    });
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Your own profile gets the favourites tab, anyone else's the add-favourite and challenge item.
     */
    private void showPlayer(Player player) {
        Player current = GameApi.getInstance().getCurrentPlayer(getContext());
        ChallengeItem item;
        // With no current player or no id, the profile is treated as someone else's.
        if (current != null && current.getId() != null && current.getId().equals(player.getId())) {
            item = new FavoritesTab(player);
        } else {
            item = new FavoriteChallengeItem(player);
        }
        new PlayerDialog(getContext(), player, item).show();
    }

    /**
     * ttl is the number of seconds the tournament had left when the list was fetched.
     */
    public void setExpirationTime(long ttl) {
        expirationTime = ttl;
        // Counting starts from the arrival of the list. For example, a ttl of 3600 given at
        // elapsed 100 leaves 3540 at elapsed 160, shown as 00:59:00.
        expirationElapsed = elapsed;
        updateElapsed(elapsed);
    }

    /**
     * elapsed is the number of seconds since the screen opened; the countdown shows days, then
     * hours, minutes and seconds, and nothing once the time is up or when no ttl was given.
     */
    public void updateElapsed(long elapsed) {
        this.elapsed = elapsed;
        long left = expirationTime - (elapsed - expirationElapsed);
        // Before any ttl is set, expirationTime is 0, so left is at most 0 and nothing is shown.
        if (left <= 0) {
            timeView.setText("");
        } else if (left >= 86400) {
            // Locale.US keeps the digits ASCII; for example, 90061 seconds shows as "1d 01:01:01".
            timeView.setText(String.format(Locale.US, "%dd %02d:%02d:%02d", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60));
        } else {
            // Under a day the hours are not wrapped; for example, 3661 seconds shows as
            // "01:01:01".
            timeView.setText(String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
        }
    }

    @Override
    public void startLoading() {
        spinner.startLoading();
    }

    @Override
    public void stopLoading() {
        spinner.stopLoading();
    }
}
