package chat;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.ThemeResources;

import com.lannenia.valdelia.R;

/**
 * The chat bar of the live screens: a button that opens and closes the chat and, while it is open,
 * a text field whose text the keyboard's send action hands to the listener.
 */
public class ChatInputView extends LinearLayout {

    public interface ChatListener {
        void onMessageSent(String text);

        /** The chat button was pressed; isChatOpen() already tells the new state. */
        void onFocusRequested();
    }

    private final ChatListener listener;
    private ImageView btnChat;
    private EditText etMensaje;
    private boolean chatOpen = false;

    /**
     * init must be called before use; btnChat and etMensaje are null until then.
     */
    public ChatInputView(Context context, ChatListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Builds the bar. Sizes are fractions of the smaller screen side, as in the other chat views.
     */
    public void init() {
        // The scale is 1% of the shorter side. At 1080 it is 10.8, giving a 129 px button and a
        // 756 px field.
        float scale = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        btnChat = new ImageView(getContext());
        btnChat.setImageResource(android.R.drawable.sym_action_chat);
        addView(btnChat, new LayoutParams((int) (12f * scale), (int) (12f * scale)));

        etMensaje = new EditText(getContext());
        etMensaje.setSingleLine(true);
        etMensaje.setImeOptions(EditorInfo.IME_ACTION_SEND);
        etMensaje.setHint(R.string.escribe_mensaje);
        etMensaje.setTypeface(ThemeResources.getInstance().getChilankaTypeface(getContext()));
        etMensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f * scale);
        // The field stays hidden until the first tap on the chat button.
        etMensaje.setVisibility(GONE);
        addView(etMensaje, new LayoutParams((int) (70f * scale), LayoutParams.WRAP_CONTENT));

        btnChat.setOnClickListener(v -> {
            chatOpen = !chatOpen;
            etMensaje.setVisibility(chatOpen ? VISIBLE : GONE);
            listener.onFocusRequested();
        });
        etMensaje.setOnEditorActionListener((v, actionId, event) -> {
            // Surrounding blanks are trimmed. Blank text is not sent and stays in the field.
            String text = etMensaje.getText().toString().trim();
            if (!text.isEmpty()) {
                listener.onMessageSent(text);
                etMensaje.setText("");
            }
            // Every editor action is reported as handled, even when nothing was sent.
            return true;
        });
    }

    public boolean isChatOpen() {
        return chatOpen;
    }

    public View getBtnChat() {
        return btnChat;
    }

    public EditText getEtMensaje() {
        return etMensaje;
    }
}
