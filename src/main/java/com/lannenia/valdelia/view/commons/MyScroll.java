/*
 * ScrollView that reports every scroll change to a listener, split by whether the vertical offset
 * has reached a configurable limit.
 */
package com.lannenia.valdelia.view.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScroll extends ScrollView {

    protected ScrollListener listener;
    protected int scrollLimit;
    protected boolean limitReached = false;
    protected boolean scrollEnabled = true;

    public MyScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Fires on every change, not only when the limit is crossed: with a limit of 200, offset
        // 150 calls onScrolledUp(150) and offset 200 calls onScrolledDown(200). A listener must be
        // set before scrolling.
        if(scrollLimit <= getScrollY())
            listener.onScrolledDown(getScrollY());
        else if(scrollLimit > getScrollY())
            listener.onScrolledUp(getScrollY());
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public MyScroll(Context context) {
        super(context);
    }

    public interface ScrollListener{
        void onScrolledUp(int n);
        void onScrolledDown(int n);
    }

    public ScrollListener getListener() {
        return listener;
    }

    public int getScrollLimit() {
        return scrollLimit;
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void setScrollLimit(int scrollLimit) {
        this.scrollLimit = scrollLimit;
    }
}
