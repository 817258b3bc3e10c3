/*
 * Stand-in for the Android support library's GridLayoutManager (not served here): vertical rows of
 * spanCount columns, each item taking the spans its SpanSizeLookup gives.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class GridLayoutManager extends LinearLayoutManager {

    private final int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        // A span count below 1 becomes 1 in this stub, unlike the support library, which throws
        // IllegalArgumentException.
        mSpanCount = Math.max(1, spanCount);
    }


    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    @Override
    void layoutItems(LinearLayout content, List<RecyclerView.ViewHolder> holders) {
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        int used = 0;
        for (int position = 0; position < holders.size(); position++) {
            // A span size above the span count is cut down to it here, where the support library
            // throws IllegalArgumentException.
            int span = Math.min(mSpanCount, Math.max(1, mSpanSizeLookup.getSpanSize(position)));
            if (row == null || used + span > mSpanCount) {
                row = new LinearLayout(content.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(mSpanCount);
                content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            LinearLayout.LayoutParams params = itemParams(holders.get(position).itemView);
            params.width = 0;
            params.weight = span;
            row.addView(holders.get(position).itemView, params);
            used += span;
        }
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
