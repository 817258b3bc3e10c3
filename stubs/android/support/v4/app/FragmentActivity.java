/*
 * Stand-in for the Android support library's android.support.v4.app.FragmentActivity (not served here).
 * An Activity that hosts support fragments: it hands its start, stop and destroy on to them, and routes
 * results of activities started from a fragment back to that fragment.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class FragmentActivity extends Activity {

    private final FragmentManager mFragments = new FragmentManager(this);
    private Fragment mResultFragment;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        mResultFragment = fragment;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mResultFragment != null) {
            Fragment fragment = mResultFragment;
            mResultFragment = null;
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatchStart();
    }

    @Override
    protected void onStop() {
        mFragments.dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatchDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
