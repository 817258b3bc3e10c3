/*
 * Runs the first-launch onboarding slideshow on top of the AppIntro library. onCreate first
 * applies any language saved under "lang" in the "pref" store to the default locale and to the
 * resources, then builds five slides and styles the skip, done, indicator and arrow controls. Skip
 * and Done both write welcome_done=1 to the same store, start MainActivity and close this screen,
 * and the catch in onCreate writes that flag too. The Language screen reads welcome_done to choose
 * between opening this intro and opening MainActivity.
 */
package com.melvonex.ricerecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import java.util.Locale;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //set lang
            SharedPreferences myPrefs = getSharedPreferences("pref", MODE_PRIVATE);
            // An empty default means no language has been chosen, so the block below is skipped
            // and the device locale stays in effect.
            String lang = myPrefs.getString("lang","");
            if(!lang.equals("")){
                String localelang=lang;
                // Codes stored with a region are reduced to a bare language for the Locale
                // constructor, e.g. "zh-CN" becomes new Locale("zh") and "pt-BR" becomes "pt",
                // while "de" passes through unchanged.
                if(lang.equals("pt-BR")){
                    localelang="pt";
                }else if(lang.equals("zh-CN")){
                    localelang="zh";
                }
                Locale locale = new Locale(localelang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // This must run before the getString calls below so that slide titles,
                // descriptions and button labels resolve in the chosen language.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext()
                        .getResources().getDisplayMetrics());

            }


            // Arguments go title, title font, description, description font, image, background
            // colour, title colour, description colour, and the last uses the eight-digit
            // #AARRGGBB form with an alpha byte.
            addSlide(AppIntroFragment.newInstance(getString(R.string.onboard0), "Roboto-Bold.ttf", getString(R.string.onboard0des), "Roboto-Light.ttf", R.drawable.welcome, Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
            addSlide(AppIntroFragment.newInstance(getString(R.string.onboard1), "Roboto-Bold.ttf", getString(R.string.onboard1des), "Roboto-Light.ttf", R.drawable.search, Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
            addSlide(AppIntroFragment.newInstance(getString(R.string.onboard2), "Roboto-Bold.ttf", getString(R.string.onboard2des), "Roboto-Light.ttf", R.drawable.cart, Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
            addSlide(AppIntroFragment.newInstance(getString(R.string.onboard3), "Roboto-Bold.ttf", getString(R.string.onboard3des), "Roboto-Light.ttf", R.drawable.heart, Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
            addSlide(AppIntroFragment.newInstance(getString(R.string.onboard4), "Roboto-Bold.ttf", getString(R.string.onboard4des), "Roboto-Light.ttf", R.drawable.store, Color.parseColor("#ffffff"), Color.parseColor("#455A64"), Color.parseColor("#b43e3e3e")));
            // OPTIONAL METHODS
            // Override bar/separator color.
            setBarColor(Color.parseColor("#ffffff"));
            setSeparatorColor(Color.parseColor("#ff5252"));
            // Show Skip/Done button.
            showSkipButton(true);
            // The labels come from string resources, so they follow the locale applied above.
            setSkipText(getString(R.string.skip));
            setDoneText(getString(R.string.done));
            setProgressButtonEnabled(true);
            setColorSkipButton(Color.parseColor("#ff5252"));
            setColorDoneText(Color.parseColor("#ff5252"));
            setIndicatorColor(Color.parseColor("#388E3C"), Color.parseColor("#A9C9AA"));
            setNextArrowColor(Color.parseColor("#ff5252"));
        } catch (Exception e) {
            // Any exception during setup still marks the intro as done, so the Language screen
            // will route to MainActivity next time.
            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
            editor.putInt("welcome_done", 1);
            editor.commit();
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The flag is committed before MainActivity starts, and finish() drops this screen from
        // the back stack so Back does not return to it.
        super.onSkipPressed(currentFragment);
        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        editor.putInt("welcome_done", 1);
        editor.commit();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Done follows the same steps as Skip: mark the intro finished, open MainActivity, close
        // this screen.
        super.onDonePressed(currentFragment);
        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        editor.putInt("welcome_done", 1);
        editor.commit();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        // Only delegates to the library, with no extra handling per slide.
        super.onSlideChanged(oldFragment, newFragment);
    }
}
