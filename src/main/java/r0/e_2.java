/*
 * A c_2 subclass over the q0.b_2 value from d() of l_2.c(context, workConstraints); b selects
 * specs whose network type is METERED.
 */
package r0;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Logger;
import androidx.work.NetworkType;

import s0.l_2;

import u0.p_2;

public class e_2
        extends c_2<q0.b_2> {

    private static final String e = Logger.f("NetworkMeteredCtrlr");

    public e_2(
            @NonNull Context context,
            @NonNull w0.a_2 workConstraints) {
        super(l_2.c(context, workConstraints).d());
    }

    @Override
    boolean c(@NonNull q0.b_2 networkState) {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {


            // Below API 26 (O), every call logs this message and c depends on a() alone.
            Logger.c().a(e, "Metered network constraint is not supported before API 26, only checking for connected state.");

            return !networkState.a();
        } else {


            // From API 26, c returns false only when both a() and b() are true.
            return !(networkState.a() && networkState.b());
        }
    }

    @Override
    boolean b(@NonNull p_2 workSpec) {
        return workSpec.j.b() == NetworkType.METERED;
    }
}
