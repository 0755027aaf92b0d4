package ranking;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import app.core.ThemeResources;

/**
 * Header of the ranking screens: the weekly, monthly and general tabs above the pager
 * (R.id.ranking_pager) that holds the pages. A tap on a tab goes to the listener; the tab of the
 * page on screen is shown in blue.
 */
public class TabBar extends LinearLayout {

    public interface TabListener {
        void onWeeklyTab();

        void onMonthlyTab();

        void onGeneralTab();
    }

    private final AutoResizeTextView[] tabs = new AutoResizeTextView[3];

    public TabBar(Context context, final TabListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // One percent of the shorter screen side, like the other screens.
        float scale = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
        Typeface typeFace = ThemeResources.getInstance().getNunitoTypeface(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The tab row is 12 units high; the pager takes the space below it.
        addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (12 * scale)));
        int[] titles = {R.string.torneo_semanal, R.string.torneo_mensual, R.string.ranking_general};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            AutoResizeTextView tab = new AutoResizeTextView(context);
            // The titles order fixes each tab's meaning: 0 is weekly, 1 is monthly and 2 is
            // general.
            tab.setText(titles[i]);
            tab.setTypeface(typeFace);
            tab.setGravity(Gravity.CENTER);
            tab.setMaxLines(1);
            tab.setMinTextSize(1f);
            tab.setBackgroundResource(R.drawable.papel_rect_bla_200);
            tab.setPadding((int) (2 * scale), 0, (int) (2 * scale), 0);
            // Width 0 with weight 1 gives each of the three tabs an equal share of the row.
            row.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only calls the listener; the highlight changes only when the pager
                    // reports a new page.
                    if (position == 0) {
                        listener.onWeeklyTab();
                    } else if (position == 1) {
                        listener.onMonthlyTab();
                    } else {
                        // Any position other than 0 or 1 falls here, so adding a tab needs a new
                        // branch, a new title and a larger array.
                        listener.onGeneralTab();
                    }
                }
            });
            // Kept so that select can recolour every tab.
            tabs[i] = tab;
        }
        ViewPager pager = new ViewPager(context);
        // Fixed id, so the pager can be found with R.id.ranking_pager.
        pager.setId(R.id.ranking_pager);
        addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Swipes change the page without a tap, so the highlight follows the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The first tab starts highlighted, to match the pager's initial page 0.
        select(0);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab is blue; a position outside 0 to 2 leaves all three grey.
            tabs[i].setTextColor(i == position ? ThemeResources.getInstance().getBlueColor() : ThemeResources.getInstance().getGreyColor());
        }
    }
}
