/*
 * Checks the rating dialog's two steps. "No" keeps the first dialog open, "Sí" closes it and opens
 * a RateFeedbackDialog, and "Sí" there closes that one too. Both listeners write into one list,
 * which must read "NA" and then "SB".
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * findViewsWithText matches by case-insensitive containment, so each hit is checked for an
     * exact text match. With no exact match, the test fails naming the missing text.
     */
    private static View label(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void noAnswersNaAndYesLeadsToTheSecondStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        RateDialog dialog = new RateDialog(activity);
        dialog.setYesListener(answers::add);
        dialog.setNoListener(answers::add);
        dialog.show();

        label(dialog, "No").performClick();
        // After "No" the dialog stays on its first step; only the following "Sí" closes it.
        assertTrue(dialog.isShowing());
        label(dialog, "Sí").performClick();
        assertFalse(dialog.isShowing());
        // The latest dialog is the one shown as the first one closed, which is the feedback step.
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof RateFeedbackDialog);
        label(second, "Sí").performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of("NA", "SB"), answers);
    }
}
