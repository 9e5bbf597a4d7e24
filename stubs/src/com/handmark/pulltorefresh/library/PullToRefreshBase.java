// Replacement for Android-PullToRefresh's PullToRefreshBase (served only as an apklib whose code
// uses android.util.FloatMath, gone since API 23): wraps a scrollable view; a pull down at its
// start or up at its end calls the refresh listener and shows "Loading..." until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** How far a finger travels, in dp, for a pull to count. */
    private static final int PULL_DISTANCE_DP = 48;

    /**
     * Lacks the library's DISABLED and MANUAL_REFRESH_ONLY modes.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this != PULL_FROM_END;
        }

        boolean fromEnd() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Each holds a "Loading..." text, shown while a refresh from that side runs. */
    protected final FrameLayout startIndicator;
    protected final FrameLayout endIndicator;
    private final T refreshableView;
    // Both ends pull unless setMode says otherwise: the layouts here set no mode.
    private Mode mode = Mode.BOTH;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;
    private float downY;
    private boolean readyAtStart;
    private boolean readyAtEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        startIndicator = newIndicator(context);
        endIndicator = newIndicator(context);
        // attrs reach only the wrapped view: the library's ptrMode and other ptr attributes are
        // never read, and the library's default mode is PULL_FROM_START, not BOTH.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static FrameLayout newIndicator(Context context) {
        TextView text = new TextView(context);
        text.setText("Loading...");
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 20, 0, 20);
        text.setVisibility(GONE);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(text);
        return frame;
    }

    /** The wrapped view, which places startIndicator and endIndicator at its two ends. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its start, so a pull down cannot scroll it. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its end, so a pull up cannot scroll it. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
        this.listener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
        this.listener = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as a pull from the start would (from the end in Mode.PULL_FROM_END). */
    public void setRefreshing() {
        if (!refreshing) {
            refresh(mode.fromStart());
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        startIndicator.getChildAt(0).setVisibility(GONE);
        endIndicator.getChildAt(0).setVisibility(GONE);
    }

    private void refresh(boolean fromStart) {
        refreshing = true;
        (fromStart ? startIndicator : endIndicator).getChildAt(0).setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh(this);
        } else if (listener2 != null && fromStart) {
            listener2.onPullDownToRefresh(this);
        } else if (listener2 != null) {
            listener2.onPullUpToRefresh(this);
        }
    }

    /** Watches every touch on its way to the wrapped view, which still scrolls as usual. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                readyAtStart = isReadyForPullStart();
                readyAtEnd = isReadyForPullEnd();
                break;
            case MotionEvent.ACTION_UP:
                // pulled is in dp: a 150 px drag at density 2 is 75 dp, past the 48 dp mark; the
                // library instead measures the pull against its header's size and drags the
                // content along with the finger.
                float pulled = (event.getY() - downY) / getResources().getDisplayMetrics().density;
                if (!refreshing && pulled > PULL_DISTANCE_DP && readyAtStart && mode.fromStart()) {
                    refresh(true);
                } else if (!refreshing && -pulled > PULL_DISTANCE_DP && readyAtEnd && mode.fromEnd()) {
                    refresh(false);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
