/*
 * Stand-in for the Android support library's android.support.v7.app.AppCompatActivity (not served here).
 * As in the real one, there is no support action bar until setSupportActionBar(Toolbar) sets one; it hands
 * on to the framework's action bar made from that toolbar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mSupportActionBar = new ActionBar(getActionBar());
    }

    /**
     * Null until setSupportActionBar, even where the theme gives a bar.
     */
    public ActionBar getSupportActionBar() {
        return mSupportActionBar;
    }
}
