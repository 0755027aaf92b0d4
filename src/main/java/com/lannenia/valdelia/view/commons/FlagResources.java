/*
 * Maps country codes to flag drawables and resolves flag resources by name.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;

import com.lannenia.valdelia.R;

import java.util.HashMap;
import java.util.Map;

public class FlagResources {

    public static Map<String, Integer> flagIds = new HashMap<String, Integer>()
    {{
        put("ar", R.drawable.flag_ar);
        put("es", R.drawable.flag_es);
        put("gb", R.drawable.flag_gb);
        put("de", R.drawable.flag_de);
        put("pt", R.drawable.flag_pt);
        put("gb", R.drawable.flag_gb);
    }};

    /**
     * Finds the drawable by name, not through flagIds: "es" resolves the resource named ff_es.
     * Null gives 0, and getIdentifier also returns 0 when no such drawable exists.
     */
    public static Integer getFlagResId(Context context, String code) {
        if (code == null) return 0;
        return context.getResources().getIdentifier("ff_"+code, "drawable", context.getPackageName());
    }

}
