/*
 * Checks that NumericSpinnerView steps its value by the step size within min and max. Clicking the
 * third child raises the value and clicking the first lowers it. A click that would pass a limit
 * leaves the value at that limit and instead hands the limit to the listener.
 */
package com.lannenia.valdelia.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumericSpinnerViewTest {

    @Test
    public void stepsWithinLimitsAndReportsAStepPastThem() {
        NumericSpinnerView spinner = new NumericSpinnerView(RuntimeEnvironment.getApplication());
        List<Integer> reached = new ArrayList<>();
        spinner.setValue(60);
        spinner.setMin(5);
        spinner.setMax(120);
        spinner.setStep(5);
        spinner.setListener(reached::add);

        // 60 + 5 = 65 is inside the limits, so the value and its text change and the listener
        // hears nothing.
        spinner.getChildAt(2).performClick();
        assertEquals(65, spinner.getValue());
        assertEquals("65", spinner.getText().getText().toString());

        spinner.setValue(120);
        // At 120, one more step would give 125, past max: the value stays 120 and the listener
        // gets 120; the same happens at 5 going down.
        spinner.getChildAt(2).performClick();
        spinner.setValue(5);
        spinner.getChildAt(0).performClick();
        assertEquals(5, spinner.getValue());
        assertEquals(List.of(120, 5), reached);
    }
}
