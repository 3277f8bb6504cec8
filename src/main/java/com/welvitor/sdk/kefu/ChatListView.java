/*
 * ListView subclass that watches touch events itself. ACTION_DOWN records the start Y, and
 * ACTION_MOVE fires the refresh listener once the finger is more than pullDistance below that
 * point while the header row is visible. The loading flag blocks repeat calls until
 * onRefreshFinished, and dismissed blocks them permanently.
 */
package com.welvitor.sdk.kefu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.sdk.utils.AFResourceUtil;

/**
 * Chat list with a pull-to-load header: dragging down while the top row is in view asks the
 * listener once for older messages; onRefreshFinished allows the next pull, dismiss hides the
 * header and stops pulls for good (no older messages left).
 */
public class ChatListView extends ListView {
    private TextView tvHeader;
    private OnRefreshListener onRefreshListener;
    private float downY;
    private boolean loading = false;
    private boolean dismissed = false;
    /**
     * 40 dp converted to pixels, e.g. 120 px on a density-3 screen.
     */
    private int pullDistance;

    public interface OnRefreshListener {
        void toRefresh();
    }

    public ChatListView(Context context) {
        this(context, null);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = View.inflate(context, AFResourceUtil.getLayoutId(context, "kf_chatlist_header"), null);
        tvHeader = (TextView) header.findViewById(AFResourceUtil.getId(context, "tv_header"));
        // The header is added as non-selectable item 0, so getFirstVisiblePosition() == 0 means
        // the header is on screen.
        addHeaderView(header, null, false);
        pullDistance = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !loading && !dismissed
                && onRefreshListener != null && getFirstVisiblePosition() == 0
                && ev.getY() - downY > pullDistance) {
            loading = true;
            tvHeader.setText("正在加载...");
            onRefreshListener.toRefresh();
        }
        // Every event still reaches ListView, so the pull also scrolls the list normally.
        return super.dispatchTouchEvent(ev);
    }

    public void dismiss() {
        // No method clears this flag, so once dismissed the view never loads again.
        dismissed = true;
        tvHeader.setVisibility(View.GONE);
    }

    public void onRefreshFinished() {
        loading = false;
        tvHeader.setText("下拉加载更多");
    }
}
