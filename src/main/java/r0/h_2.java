/*
 * A c_2 subclass over a Boolean from e(). c returns true exactly when isIdle is false, and b
 * returns workSpec.j.i().
 */
package r0;

import android.content.Context;

import s0.l_2;

import u0.p_2;

public class h_2 extends c_2<Boolean> {

    public h_2(Context context, w0.a_2 workConstraints) {
        super(l_2.c(context, workConstraints).e());
    }

    @Override
    boolean c(Boolean isIdle) {
        return !isIdle;
    }

    @Override
    boolean b(p_2 workSpec) {
        return workSpec.j.i();
    }
}
