/*
 * Stand-in for the Android support library's LinearLayoutManager (not served here): the items in one line,
 * and which of them are on screen.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int mOrientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored in this stub. The support library lays items out from the end
        // when it is true.
        mOrientation = orientation;
    }

    public void setOrientation(int orientation) {
        // Any value is accepted here. The support library throws IllegalArgumentException for
        // anything other than HORIZONTAL or VERTICAL.
        mOrientation = orientation;
    }

    @Override
    public int getOrientation() {
        return mOrientation;
    }

    @Override
    void layoutItems(LinearLayout content, List<RecyclerView.ViewHolder> holders) {
        content.setOrientation(mOrientation);
        for (RecyclerView.ViewHolder holder : holders) {
            content.addView(holder.itemView, itemParams(holder.itemView));
        }
    }

    LinearLayout.LayoutParams itemParams(View item) {
        ViewGroup.LayoutParams given = item.getLayoutParams();
        LinearLayout.LayoutParams params = given instanceof ViewGroup.MarginLayoutParams
                ? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) given)
                : new LinearLayout.LayoutParams(given != null ? given : new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mOrientation == VERTICAL && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return params;
    }

    /** The last item that is at least partly on screen, or NO_POSITION. */
    public int findLastVisibleItemPosition() {
        RecyclerView rv = mRecyclerView;
        if (rv == null || rv.mHolders.isEmpty()) {
            return RecyclerView.NO_POSITION;
        }
        boolean vertical = mOrientation == VERTICAL;
        int end = vertical ? rv.getScrollY() + rv.getHeight() : rv.getScrollX() + rv.getWidth();
        int last = RecyclerView.NO_POSITION;
        for (int i = 0; i < rv.mHolders.size(); i++) {
            if (rv.offsetInContent(rv.mHolders.get(i).itemView) < end) {
                last = i;
            }
        }
        return last;
    }

}
