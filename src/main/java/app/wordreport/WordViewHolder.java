/*
 * Holds an icon view, three text views and a position, all as public fields read and set directly.
 */
package app.wordreport;

import android.widget.ImageView;
import android.widget.TextView;

public class WordViewHolder {



        public ImageView iconView;
        public TextView titleView;
        public TextView footerView;
        public TextView subtitleView;
        public int position;

}
