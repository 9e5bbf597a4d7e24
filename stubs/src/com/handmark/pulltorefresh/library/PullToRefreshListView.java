// Replacement for Android-PullToRefresh's PullToRefreshListView: a ListView that refreshes on a
// pull at either end (see PullToRefreshBase). As in the library, the "Loading..." rows are the
// list's header and footer, so the first adapter row is at list position 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Unlike the library's class, it has no setAdapter, setOnItemClickListener or setEmptyView of its
 * own; those go through getRefreshableView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // The layout's id stays with this wrapper.
        list.setId(android.R.id.list);
        list.addHeaderView(startIndicator, null, false);
        list.addFooterView(endIndicator, null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int last = list.getChildCount() - 1;
        return last < 0 || list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
