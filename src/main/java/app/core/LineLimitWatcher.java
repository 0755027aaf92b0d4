/*
 * Keeps an EditText at or below a line limit by undoing any edit that pushes it past the limit.
 * beforeTextChanged saves the text before each change. afterTextChanged restores that text when
 * the line count is too high and clamps the cursor to the restored length.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LineLimitWatcher implements TextWatcher {
    private EditText editText;
    private int maxLines;
    private String previousText;

    public LineLimitWatcher(EditText editText, int maxLines) {
        this.previousText="";
        this.editText=editText;
        this.maxLines=maxLines;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.previousText=s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(editText.getLineCount()>this.maxLines) {
            // Takes the cursor one step back from where the rejected edit left it. With the cursor
            // at 12 and a restored text of length 9, the cursor goes to 9.
            int cursors_pos = editText.getSelectionStart() - 1;
            // setText fires the watcher again, and that pass saves the restored text as the new
            // previous text.
            this.editText.setText(previousText);

            int new_pos = cursors_pos < editText.getText().length() ?
                    cursors_pos : editText.getText().length();
            editText.setSelection(new_pos);
        }
    }
}
