/*
 * Stand-in for the Android support library's android.support.v7.app.AppCompatActivity (not served here).
 * Its action bar hands on to the framework's (set from a framework Toolbar with setActionBar).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (mSupportActionBar == null || mSupportActionBar.mBar != bar) {
            mSupportActionBar = new ActionBar(bar);
        }
        return mSupportActionBar;
    }
}
