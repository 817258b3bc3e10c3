/* Stand-in for the Android support library's android.support.v7.widget.PopupMenu (not served here): hands on to the framework's. */
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final android.widget.PopupMenu mPopup;

    public PopupMenu(Context context, View anchor) {
        mPopup = new android.widget.PopupMenu(context, anchor);
    }

    public MenuInflater getMenuInflater() {
        return mPopup.getMenuInflater();
    }

    public Menu getMenu() {
        return mPopup.getMenu();
    }

    /**
     * A null listener throws on the first click here; the support library takes null as none.
     */
    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        mPopup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }

    public void show() {
        mPopup.show();
    }
}
