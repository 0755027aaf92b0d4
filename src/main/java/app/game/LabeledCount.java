/*
 * A text label paired with a boxed count, which is null until set.
 */
package app.game;

import java.io.Serializable;

public class LabeledCount implements Serializable {
    public String label;
    public Long count;
}
