/* Stand-in for the Android support library's ResourcesCompat (not served here): hands on to the framework. */
package android.support.v4.content.res;

import android.content.Context;
import android.graphics.Typeface;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    /**
     * Needs API 26 for the framework's getFont; the support library also loads fonts on older
     * versions.
     */
    public static Typeface getFont(Context context, int id) {
        return context.getResources().getFont(id);
    }
}
