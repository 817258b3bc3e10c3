/*
 * Stand-in for PersistentSearch's SearchBox (library not served here): a small real search bar.
 * Closed, it shows a menu button and the logo text; tapping the logo opens it with a text field
 * (android.R.id.edit) and the suggestions that match what is typed (rows in android.R.id.list).
 * Typing, submitting, tapping a suggestion, opening and closing call the SearchListener.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchBox extends LinearLayout {

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);
    }

    private final TextView mLogo;
    private final EditText mSearch;
    private final LinearLayout mResults;
    private final List<SearchResult> mSearchables = new ArrayList<>();
    private MenuListener mMenuListener;
    private SearchListener mSearchListener;
    private boolean mOpen;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        ImageButton menu = new ImageButton(context);
        menu.setId(android.R.id.button1);
        menu.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuListener != null) {
                    mMenuListener.onMenuClick();
                }
            }
        });
        mLogo = new TextView(context);
        mLogo.setId(android.R.id.title);
        mLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        mSearch = new EditText(context);
        mSearch.setId(android.R.id.edit);
        mSearch.setSingleLine(true);
        mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearch.setVisibility(GONE);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mOpen) {
                    if (s.length() == 0 && mSearchListener != null) {
                        mSearchListener.onSearchCleared();
                    }
                    if (mSearchListener != null) {
                        mSearchListener.onSearchTermChanged(s.toString());
                    }
                    updateResults();
                }
            }
        });
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = mSearch.getText().toString();
                if (text.length() > 0) {
                    if (mSearchListener != null) {
                        mSearchListener.onSearch(text);
                    }
                    closeSearch();
                }
                return true;
            }
        });
        bar.addView(menu);
        bar.addView(mLogo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(mSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(bar);
        mResults = new LinearLayout(context);
        mResults.setId(android.R.id.list);
        mResults.setOrientation(VERTICAL);
        mResults.setVisibility(GONE);
        addView(mResults);
    }

    public void setLogoText(String text) {
        mLogo.setText(text);
    }

    public void setHint(String hint) {
        mSearch.setHint(hint);
    }

    public void setMenuListener(MenuListener listener) {
        mMenuListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        mSearchListener = listener;
    }

    public void addSearchable(SearchResult result) {
        if (!mSearchables.contains(result)) {
            mSearchables.add(result);
            updateResults();
        }
    }

    public void clearSearchable() {
        mSearchables.clear();
        updateResults();
    }

    /**
     * The activity is ignored and the box is simply hidden, with no circular reveal animation like
     * the real library's.
     */
    public void hideCircularly(Activity activity) {
        closeSearch();
        setVisibility(GONE);
    }

    private void openSearch() {
        mSearch.setText("");
        mOpen = true;
        mLogo.setVisibility(GONE);
        mSearch.setVisibility(VISIBLE);
        mResults.setVisibility(VISIBLE);
        if (mSearchListener != null) {
            mSearchListener.onSearchOpened();
        }
        updateResults();
    }

    private void closeSearch() {
        if (!mOpen) {
            return;
        }
        mOpen = false;
        mSearch.setVisibility(GONE);
        mResults.setVisibility(GONE);
        mLogo.setVisibility(VISIBLE);
        if (mSearchListener != null) {
            mSearchListener.onSearchClosed();
        }
    }

    private void updateResults() {
        mResults.removeAllViews();
        String typed = mSearch.getText().toString().toLowerCase(Locale.ROOT);
        for (final SearchResult result : new ArrayList<>(mSearchables)) {
            if (!result.title.toLowerCase(Locale.ROOT).contains(typed)) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(result.title);
            row.setCompoundDrawablesWithIntrinsicBounds(result.icon, null, null, null);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearchListener != null) {
                        mSearchListener.onResultClick(result);
                    }
                    closeSearch();
                }
            });
            mResults.addView(row);
        }
    }
}
