/*
 * A c_2 subclass over the q0.b_2 value from d(). c is true when a() is false or b() is true, on
 * every API level.
 */
package r0;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import s0.l_2;

import u0.p_2;

public class g_2 extends c_2<q0.b_2> {

    public g_2(Context context, w0.a_2 workConstraints) {
        super(l_2.c(context, workConstraints).d());
    }

    @Override
    boolean c(q0.b_2 networkState) {
        return !networkState.a() || networkState.b();
    }

    @Override
    boolean b(p_2 workSpec) {
        // Below API 30 (R), the && stops before the comparison, so a TEMPORARILY_UNMETERED spec
        // gives false.
        boolean networkConstraint = workSpec.j.b() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && workSpec.j.b() == NetworkType.TEMPORARILY_UNMETERED);
        return networkConstraint;
    }
}
