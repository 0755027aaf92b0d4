/*
 * A c_2 subclass over a Boolean from l_2.c(context, workConstraints).a(). c returns true exactly
 * when isNotLowStorage is false, and b returns workSpec.j.g().
 */
package r0;

import android.content.Context;

import androidx.annotation.NonNull;

import s0.l_2;

import u0.p_2;

public class a_2
        extends c_2<Boolean> {

    public a_2(
            @NonNull Context context,
            @NonNull w0.a_2 workConstraints) {
        super(l_2.c(context, workConstraints).a());
    }

    @Override
    boolean c(@NonNull Boolean isNotLowStorage) {
        return !isNotLowStorage;
    }

    @Override
    boolean b(@NonNull p_2 workSpec) {
        return workSpec.j.g();
    }
}
