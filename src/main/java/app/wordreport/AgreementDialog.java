/*
 * Reuses the correction dialog's layout and submit flow but changes the prompt string, the input
 * background and the text colour. Its result is marked with ValidatedWord.PENDING_CODE instead of
 * the normal code.
 */
package app.wordreport;

import android.content.Context;
import android.widget.EditText;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;

import app.core.ThemeResources;
import app.model.GuestPlayer;
import app.model.Player;
import app.model.ValidatedWord;
import app.service.GameApi;

public class AgreementDialog extends CorrectionDialog {


    @Override
    protected ValidatedWord createResult(EditText inputField) {
        // Same result construction as the parent, except for the code passed to setText. The
        // current player's id goes to setPoints, and the note is the typed text, which may be
        // empty.
        Player currentPlayer = GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());

        ValidatedWord validatedWord = new ValidatedWord();
        validatedWord.setAccepted(true);
        validatedWord.setPlayer(new GuestPlayer(getContext()));
        validatedWord.setPoints(currentPlayer.getId());
        validatedWord.setText(ValidatedWord.PENDING_CODE);
        validatedWord.setNote(inputField.getText().toString());
        
        return validatedWord;
    }

    @Override
    protected String getMessageText() {
        return ValdeLiaApp.getInstance().getApplicationContext().getResources().getString(R.string.deacuerdo_correccion);
    }

    public AgreementDialog(Context context) {
        super(context);
    }

    @Override
    protected int getBackgroundResource() {
        return  R.drawable.papel_rect_ver_200;
    }

    @Override
    protected int getTextColor() {
        return ThemeResources.getInstance().getGreenColor();
    }
}
