/*
 * Stand-in for AppIntro's AppIntro activity (library not served here). Shows the added slides one at a
 * time above a bar with Skip, an indicator, Next and Done: Next moves to the next slide and calls
 * onSlideChanged, Skip calls onSkipPressed, Done (on the last slide) calls onDonePressed.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> mSlides = new ArrayList<>();
    private int mCurrent;
    private FrameLayout mPager;
    private LinearLayout mBar;
    private View mSeparator;
    private Button mSkip;
    private Button mNext;
    private Button mDone;
    private TextView mIndicator;
    private boolean mShowSkip = true;
    private boolean mProgressButtonEnabled = true;
    private int mSelectedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Slides change only through the Next button, by replacing fragments. AppIntro shows its
        // slides in a ViewPager that can also be swiped.
        mPager = new FrameLayout(this);
        mPager.setId(View.generateViewId());
        root.addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mSeparator = new View(this);
        root.addView(mSeparator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mBar = new LinearLayout(this);
        mSkip = button("Skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(currentSlide());
            }
        });
        mIndicator = new TextView(this);
        mNext = button("Next", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlide(mCurrent + 1);
            }
        });
        mDone = button("Done", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(currentSlide());
            }
        });
        mBar.addView(mSkip);
        mBar.addView(mIndicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mBar.addView(mNext);
        mBar.addView(mDone);
        root.addView(mBar);
        setContentView(root);
        updateBar();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private Fragment currentSlide() {
        return mSlides.isEmpty() ? null : mSlides.get(mCurrent);
    }

    public void addSlide(Fragment fragment) {
        mSlides.add(fragment);
        if (mSlides.size() == 1) {
            getSupportFragmentManager().beginTransaction().replace(mPager.getId(), fragment).commit();
        }
        updateBar();
    }

    private void showSlide(int index) {
        if (index < 0 || index >= mSlides.size()) {
            return;
        }
        Fragment old = currentSlide();
        mCurrent = index;
        getSupportFragmentManager().beginTransaction().replace(mPager.getId(), mSlides.get(index)).commit();
        updateBar();
        onSlideChanged(old, mSlides.get(index));
    }

    private void updateBar() {
        boolean last = mCurrent >= mSlides.size() - 1;
        mSkip.setVisibility(mShowSkip && !last ? View.VISIBLE : View.INVISIBLE);
        mNext.setVisibility(mProgressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        mDone.setVisibility(mProgressButtonEnabled && last ? View.VISIBLE : View.GONE);
        // The position is shown as text such as "2/5", where AppIntro draws dots by default.
        mIndicator.setText(mSlides.isEmpty() ? "" : (mCurrent + 1) + "/" + mSlides.size());
        mIndicator.setTextColor(mSelectedColor);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }

    public void setBarColor(int color) {
        mBar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        mSeparator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean showButton) {
        mShowSkip = showButton;
        updateBar();
    }

    public void setSkipText(CharSequence text) {
        mSkip.setText(text);
    }

    public void setDoneText(CharSequence text) {
        mDone.setText(text);
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        mProgressButtonEnabled = progressButtonEnabled;
        updateBar();
    }

    public void setColorSkipButton(int color) {
        mSkip.setTextColor(color);
    }

    public void setColorDoneText(int color) {
        mDone.setTextColor(color);
    }

    /**
     * The unselected colour is ignored in this stub. AppIntro applies it to the indicator dots of
     * the slides that are not shown.
     */
    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        // Only the text colour of the position label is set here.
        mSelectedColor = selectedIndicatorColor;
        updateBar();
    }

    public void setNextArrowColor(int color) {
        mNext.setTextColor(color);
    }
}
