/*
 * A c_2 subclass over the q0.b_2 value from d() of l_2.c(context, workConstraints); b selects
 * specs whose network type is NOT_ROAMING.
 */
package r0;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import s0.l_2;

import u0.p_2;

public class f_2 extends c_2<q0.b_2> {


    private static final String e = Logger.f("NetworkNotRoamingCtrlr");

    public f_2(Context context, w0.a_2 workConstraints) {
        super(l_2.c(context, workConstraints).d());
    }

    @Override
    boolean c(q0.b_2 networkState) {


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {


            // Below API 24 (N), each call logs this message and c depends on a() alone.
            Logger.c().a(e, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !networkState.a();
        } else {


            // From API 24, c returns false only when both a() and c() are true.
            return !(networkState.a() && networkState.c());
        }
    }

    @Override
    boolean b(p_2 workSpec) {
        return workSpec.j.b() == NetworkType.NOT_ROAMING;
    }
}
