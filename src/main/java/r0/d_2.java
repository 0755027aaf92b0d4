/*
 * A c_2 subclass over the q0.b_2 value from d() of l_2.c(context, workConstraints); b selects
 * specs whose network type is CONNECTED.
 */
package r0;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;

import s0.l_2;

import u0.p_2;

public class d_2
        extends c_2<q0.b_2> {

    public d_2(@NonNull Context context, @NonNull w0.a_2 workConstraints) {
        super(l_2.c(context, workConstraints).d());
    }

    @Override
    boolean c(@NonNull q0.b_2 networkState) {


        // From API 26 (O), c returns false only when both a() and d() are true; before that it
        // checks a() alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            return !(networkState.a() && networkState.d());
        } else {


            return !networkState.a();
        }
    }

    @Override
    boolean b(@NonNull p_2 workSpec) {
        return workSpec.j.b() == NetworkType.CONNECTED;
    }
}
