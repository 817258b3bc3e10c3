/*
 * Stand-in for the Android support library's android.support.v7.widget.RecyclerView (not served here).
 * A scrolling list: the adapter's holders are created per view type and bound for every item, laid out by
 * the layout manager (one line, or rows of spans), and re-bound on notifyDataSetChanged(). Scrolling moves
 * the content and tells the scroll listeners; the layout manager reports which items are on screen.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    final List<ViewHolder> mHolders = new ArrayList<>();
    final LinearLayout mContent;
    private boolean mItemsChanged;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new LinearLayout(context);
        addView(mContent);
    }

    /**
     * The flag is dropped in this stub. The support library keeps it and returns it from
     * hasFixedSize.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }


    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        // A null layout manager throws NullPointerException here, though the support library
        // accepts null. A manager already attached to another RecyclerView is also not rejected
        // here, unlike in the support library.
        layout.mRecyclerView = this;
        rebuild();
    }


    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
        }
        mHolders.clear();
        rebuild();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }


    @Override
    public void scrollTo(int x, int y) {
        // This stub scrolls to the clamped pixel offset. The support library's scrollTo only logs
        // a warning and does not scroll.
        int maxX = Math.max(0, mContent.getMeasuredWidth() - getWidth());
        int maxY = Math.max(0, mContent.getMeasuredHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(getScrollX() + x, getScrollY() + y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScrolled(l - oldl, t - oldt);
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    boolean vertical() {
        return mLayout == null || mLayout.getOrientation() == VERTICAL;
    }

    int offsetInContent(View item) {
        int offset = 0;
        for (View v = item; v != null && v != mContent; v = (View) v.getParent()) {
            offset += vertical() ? v.getTop() : v.getLeft();
        }
        return offset;
    }

    /** Creates holders for new items, binds every item again and lays them out. */
    void rebuild() {
        mContent.removeAllViews();
        if (mAdapter == null || mLayout == null) {
            mHolders.clear();
            return;
        }
        int count = mAdapter.getItemCount();
        while (mHolders.size() > count) {
            mHolders.remove(mHolders.size() - 1);
        }
        // Every item gets a holder and is bound, not only the items on screen. The support library
        // creates and binds holders only for visible items and recycles them as they scroll off.
        for (int position = 0; position < count; position++) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
            if (holder == null || holder.mItemViewType != type) {
                holder = mAdapter.onCreateViewHolder(mContent, type);
                holder.mItemViewType = type;
                if (position < mHolders.size()) {
                    mHolders.set(position, holder);
                } else {
                    mHolders.add(holder);
                }
            }
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
            mAdapter.onBindViewHolder(holder, position);
        }
        mLayout.layoutItems(mContent, mHolders);
        mItemsChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (vertical()) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        } else {
            mContent.measure(unspecified, heightMeasureSpec);
        }
        setMeasuredDimension(
                resolveSize(vertical() ? width : mContent.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(mContent.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContent.layout(0, 0, mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
        if (mItemsChanged) {
            mItemsChanged = false;
            post(new Runnable() {
                @Override
                public void run() {
                    dispatchScrolled(0, 0);
                }
            });
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> mRecyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(mRecyclerViews)) {
                view.rebuild();
            }
        }



    }

    public abstract static class ViewHolder {

        public final View itemView;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }


    }

    public abstract static class LayoutManager {

        RecyclerView mRecyclerView;

        int getOrientation() {
            return VERTICAL;
        }

        abstract void layoutItems(LinearLayout content, List<ViewHolder> holders);

        public int getItemCount() {
            Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
    }

    public abstract static class OnScrollListener {


        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
