/*
 * A c_2 subclass over a Boolean from l_2.c(context, workConstraints).b(). c returns true exactly
 * when isNotLowBattery is false, and b returns workSpec.j.f().
 */
package r0;

import android.content.Context;

import androidx.annotation.NonNull;

import s0.l_2;

import u0.p_2;

public class b_2
        extends c_2<Boolean> {

    public b_2(
            @NonNull Context context,
            @NonNull w0.a_2 workConstraints) {
        super(l_2.c(context, workConstraints).b());
    }

    @Override
    boolean c(@NonNull Boolean isNotLowBattery) {
        return !isNotLowBattery;
    }

    @Override
    boolean b(@NonNull p_2 workSpec) {
        return workSpec.j.f();
    }
}
