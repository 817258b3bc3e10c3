/* Stand-in for AppIntro's AppIntroFragment (library not served here): one slide with title, image and description. */
package com.github.paolorotolo.appintro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(CharSequence title, String titleTypeface,
            CharSequence description, String descTypeface, int imageDrawable, int bgColor,
            int titleColor, int descColor) {
        AppIntroFragment slide = new AppIntroFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putString("title_typeface", titleTypeface);
        args.putCharSequence("desc", description);
        args.putString("desc_typeface", descTypeface);
        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);
        args.putInt("title_color", titleColor);
        args.putInt("desc_color", descColor);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The page is built in code as a centred vertical layout. The library inflates its own
        // slide layout instead.
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(args.getInt("bg_color"));
        page.addView(text(args.getCharSequence("title"), args.getString("title_typeface"), args.getInt("title_color")));
        ImageView image = new ImageView(getActivity());
        image.setImageResource(args.getInt("drawable"));
        page.addView(image);
        page.addView(text(args.getCharSequence("desc"), args.getString("desc_typeface"), args.getInt("desc_color")));
        return page;
    }

    private TextView text(CharSequence text, String typeface, int color) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        if (typeface != null) {
            try {
                view.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), typeface));
            } catch (RuntimeException e) {
                Log.w("AppIntro", "font " + typeface + " not loaded", e);
            }
        }
        return view;
    }
}
