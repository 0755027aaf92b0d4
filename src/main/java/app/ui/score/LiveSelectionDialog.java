/*
 * Builds the live menu as a column of auto-sizing labels: a title, an online-player count, a
 * language switch and four actions. The caller supplies the official and free language lists
 * through the setters and the first language through bindItem. Taps on the language label then
 * cycle through the official list followed by the free list. The ranking and lobby actions close
 * the dialog before calling the Listener, while the two room actions build a PlayerProfile from
 * the chosen language and leave the dialog open.
 */
package app.ui.score;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;
import com.lannenia.valdelia.view.commons.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.IdGenerator;
import app.core.ThemeResources;
import app.game.PlayerProfile;
import app.model.Language;

/**
 * The live menu: the live ranking, the lobby of rooms, or a public or private room in the chosen
 * language. A tap on the language moves to the next one, official languages first.
 */
public class LiveSelectionDialog extends FullScreenDialog {

    /**
     * The action labels call it directly, so it has to be set through setListener before they are
     * tapped.
     */
    private Listener listener;
    private AutoResizeTextView onlineCount;
    private AutoResizeTextView languageButton;
    /**
     * Both lists start empty in createContentView and are later replaced, not filled, by the
     * setters.
     */
    private List<Language> officialLanguages;
    private List<Language> freeLanguages;
    /**
     * The language the room actions use; it is null until bindItem is called, and room requests
     * are refused while it stays null.
     */
    private Language currentItem;

    public interface Listener {
        void onAchievements();

        void onLobby();

        void onPublicRoomRequested(PlayerProfile profile);

        void onPrivateRoomRequested(PlayerProfile profile);
    }

    public LiveSelectionDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        // Created here so that nextLanguage, working on two empty lists, does nothing until the
        // setters supply real ones.
        officialLanguages = new ArrayList<>();
        freeLanguages = new ArrayList<>();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setId(IdGenerator.nextId());
        // The height shares add up to 0.94 of the dialog height: 0.16, 0.1, 0.12 and four times
        // 0.14.
        addLabel(root, context.getResources().getString(R.string.juego_vivo), 0.16f);
        onlineCount = addLabel(root, "", 0.1f);
        languageButton = addLabel(root, "", 0.12f);
        languageButton.setOnClickListener(v -> nextLanguage());
        // Ranking and lobby close the menu first, then hand over to the listener.
        addLabel(root, context.getResources().getString(R.string.live_ranking), 0.14f).setOnClickListener(v -> {
            dismiss();
            listener.onAchievements();
        });
        addLabel(root, context.getResources().getString(R.string.titulo_lobby), 0.14f).setOnClickListener(v -> {
            dismiss();
            listener.onLobby();
        });
        // The room labels go through requestRoom instead and do not dismiss the dialog.
        addLabel(root, context.getResources().getString(R.string.live_sala_publica), 0.14f).setOnClickListener(v -> requestRoom(false));
        addLabel(root, context.getResources().getString(R.string.live_sala_privada), 0.14f).setOnClickListener(v -> requestRoom(true));
        return root;
    }

    /**
     * Adds one centred black label that fills the dialog width and the given share of its height,
     * with 8% side padding; width 972 and height 1263 give a 0.14 label 176 px high with 77 px
     * padding.
     */
    private AutoResizeTextView addLabel(LinearLayout root, String text, float share) {
        AutoResizeTextView label = new AutoResizeTextView(getContext());
        label.setId(IdGenerator.nextId());
        label.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
        label.setText(text);
        label.setMinTextSize(1);
        label.setWidth(width);
        label.setHeight((int) (height * share));
        label.setPadding((int) (width * 0.08), 0, (int) (width * 0.08), 0);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        root.addView(label);
        return label;
    }

    /** The room is asked for in the chosen language: iid its id, o whether it is official, p private. */
    private void requestRoom(boolean privateRoom) {
        // Without a bound language no profile is built; the user gets an alert and no listener
        // method runs.
        if (currentItem == null) {
            ToastHelper.showAlert(getContext(), getContext().getResources().getString(R.string.problema_idiomas));
            return;
        }
        PlayerProfile profile = new PlayerProfile();
        profile.setItemId(currentItem.getId());
        // Boolean.TRUE.equals is true only for a flag that is true, so anything else reads as not
        // official.
        profile.setOnline(Boolean.TRUE.equals(currentItem.isOfficial()));
        // The ready flag carries the private choice, and the same boolean picks which listener
        // method runs.
        profile.setReady(privateRoom);
        if (privateRoom) {
            listener.onPrivateRoomRequested(profile);
        } else {
            listener.onPublicRoomRequested(profile);
        }
    }

    private void nextLanguage() {
        // A fresh list on each tap leaves the caller's lists unchanged and puts official languages
        // first.
        List<Language> all = new ArrayList<>(officialLanguages);
        all.addAll(freeLanguages);
        if (!all.isEmpty()) {
            // indexOf gives -1 for a language in neither list, so the cycle restarts at index 0;
            // with two official and one free language, the free one at index 2 moves to (2 + 1) %
            // 3 = 0, the first official one.
            bindItem(all.get((all.indexOf(currentItem) + 1) % all.size()));
        }
    }

    @Override
    protected void computeSize(Rect r) {
        // The width is 90% of the shorter side and the height is 1.3 times the width; a 1080 by
        // 1920 frame gives width 972 and height 1263.
        width = (int) (Math.min(r.width(), r.height()) * 0.9f);
        height = (int) (width * 1.3f);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A negative count means no live room server is known. */
    public void showOnlineCount(int count) {
        // Math.max turns any negative count into 0 before it is formatted.
        onlineCount.setText(String.format(getContext().getResources().getString(R.string.live_jugadores), Math.max(count, 0)));
    }

    public void setFreePlayers(List<Language> languages) {
        // Only the list reference is replaced; the shown language stays as it is until bindItem is
        // called.
        freeLanguages = languages;
    }

    public void setOfficialPlayers(List<Language> languages) {
        officialLanguages = languages;
    }

    public void bindItem(Language language) {
        currentItem = language;
        // A null language clears the label, and room requests stay refused until another language
        // is bound.
        languageButton.setText(language != null ? language.getDescription() : "");
    }

    public Language getCurrentItem() {
        return currentItem;
    }
}
