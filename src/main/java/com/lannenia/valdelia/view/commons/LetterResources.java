/*
 * Maps each uppercase letter A to Z to its letter drawable, 26 entries in a static map that any
 * code can modify.
 */
package com.lannenia.valdelia.view.commons;

import com.lannenia.valdelia.R;

import java.util.HashMap;
import java.util.Map;

public class LetterResources {

    /**
     * Keys are single uppercase strings. A lowercase key such as "a", or any multi-character key,
     * finds no entry and get returns null, so callers should uppercase a letter before the lookup.
     */
    public static Map<String, Integer> letterIds = new HashMap<String, Integer>()
    {{
        put("A", R.drawable.letra_a_320);
        put("B", R.drawable.letra_b_320);
        put("C", R.drawable.letra_c_320);
        put("D", R.drawable.letra_d_320);
        put("E", R.drawable.letra_e_320);
        put("F", R.drawable.letra_f_320);
        put("G", R.drawable.letra_g_320);
        put("H", R.drawable.letra_h_320);
        put("I", R.drawable.letra_i_320);
        put("J", R.drawable.letra_j_320);
        put("K", R.drawable.letra_k_320);
        put("L", R.drawable.letra_l_320);
        put("M", R.drawable.letra_m_320);
        put("N", R.drawable.letra_n_320);
        put("O", R.drawable.letra_o_320);
        put("P", R.drawable.letra_p_320);
        put("Q", R.drawable.letra_q_320);
        put("R", R.drawable.letra_r_320);
        put("S", R.drawable.letra_s_320);
        put("T", R.drawable.letra_t_320);
        put("U", R.drawable.letra_u_320);
        put("V", R.drawable.letra_v_320);
        put("W", R.drawable.letra_w_320);
        put("X", R.drawable.letra_x_320);
        put("Y", R.drawable.letra_y_320);
        put("Z", R.drawable.letra_z_320);
    }};

}
