package app.valdelia.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.game.Card;
import app.game.CategoryWord;
import app.game.ui.JuegoView;
import app.mode.Refreshable;
import app.model.AuthRequest;
import app.model.Category;

/**
 * The word board of a LAN or challenge round: the live board (JuegoView) fed from a GameListener,
 * under the calls those two games make. Its stop button tells the listener once every word is in.
 */
public class GameView extends FrameLayout implements Refreshable {

    private final JuegoView board;

    public GameView(Context context, final GameListener listener) {
        super(context);
        // Adapts the board's callbacks to the GameListener calls.
        board = new JuegoView(context, new JuegoView.JuegoListener() {
            @Override
            public List<Category> getCells() {
                return listener.getCategories();
            }

            @Override
            public String getName() {
                return listener.getLetter();
            }

            @Override
            public int getTime() {
                return listener.getSeconds();
            }

            @Override
            public void submit(List<CategoryWord> card) {
                // The card list passed in is not used; callers read the words through getPalabras.
                listener.onStopPressed();
            }

            @Override
            public void onHintUsed() {
                listener.onFruitSpent();
            }

            @Override
            public boolean isTimeLimited() {
                // Only a challenge round has a time limit.
                return listener.isDesafio();
            }
        });
        addView(board);
    }

    /**
     * The typed word of every category, trimmed; an empty field gives "".
     */
    public Map<Category, String> getPalabras() {
        Map<Category, String> words = new HashMap<>();
        // If a category appears on two cards, the later card's word is the one kept.
        for (Card card : board.getPalabras()) {
            words.put(card.getCategory(), card.getWord());
        }
        return words;
    }

    /**
     * Rebuilds the rows for the listener's letter and categories, empty, and slides them in.
     */
    public void onShown() {
        board.display();
    }

    public StartAnimation getStartAnimation() {
        // Starting the animation is the same as calling onShown.
        return this::onShown;
    }

    public void updateTimer(long seconds, long total) {
        board.updateTime(seconds, total);
    }

    public void showTimeUp() {
        // Only the stop button is locked; the fields stay editable, unlike with lockInput.
        board.lockButton();
    }

    /**
     * Slides the board out; the animation listener's onEndFinished follows.
     */
    public void endRound() {
        board.clearBoard();
    }

    public void lockInput() {
        board.lockButton();
        // The stop button is locked first, then every EditText in the board's tree is disabled.
        setInputsEnabled(board, false);
    }

    /**
     * The stop button comes back at the next edit.
     */
    public void unlockInput() {
        setInputsEnabled(board, true);
    }

    public void showLoading() {
        board.startLoading();
    }

    public void hideLoading() {
        board.stopLoading();
    }

    /**
     * Keyed by category id; the hint then marks in red every category missing from the map.
     */
    public void setPalabrasValidadas(Map<Integer, AuthRequest> validated) {
        // Only the ids matter to the board, so each word is left empty.
        Map<Integer, CategoryWord> words = new HashMap<>();
        for (Integer id : validated.keySet()) {
            words.put(id, new CategoryWord(id, ""));
        }
        board.setPalabrasValidadas(words);
    }

    public void setJuegoAnimationListener(final AnimationListener listener) {
        board.setJuegoAnimationListener(new JuegoView.JuegoAnimationListener() {
            @Override
            public void onStart() {
                listener.onStartFinished();
            }

            @Override
            public void onEnd() {
                listener.onEndFinished();
            }
        });
    }

    /**
     * Shows the "leave the game?" bar.
     */
    @Override
    public void reset() {
        board.reset();
    }

    private static void setInputsEnabled(View view, boolean enabled) {
        // Only EditText views change state. Buttons and other views keep theirs, and ViewGroups
        // are only walked.
        if (view instanceof EditText) {
            view.setEnabled(enabled);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setInputsEnabled(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }

    /**
     * isSpecial and onPass are the challenge's own; this board has no pass button.
     */
    public interface GameListener {
        String getLetter();

        List<Category> getCategories();

        int getSeconds();

        boolean isDesafio();

        void onFruitSpent();

        boolean isSpecial();

        void onPass();

        void onStopPressed();
    }

    public interface AnimationListener {
        void onStartFinished();

        void onEndFinished();
    }

    public interface StartAnimation {
        void start();
    }
}
