package com.melvonex.ricerecipes;

import static com.melvonex.ricerecipes.AppDriver.shown;
import static com.melvonex.ricerecipes.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher as the host runs it on a first start, against the content server stand-in.
 * It prints what the screens show: the intro's first slide, then the home screen's categories.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheIntroThenHomeFilledFromTheServer() throws Exception {
        AppDriver.startServer();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        AppDriver.settle();
        TextView slide = shown(introActivity, "Welcome");
        assertNotNull("the intro's first slide", slide);
        System.out.println("Intro, first slide: " + slide.getText());

        AppDriver.tap(introActivity, "Skip");
        Intent main = shadowOf(introActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitUntil("home categories", () -> shown(home, "BIRYANI") != null);
        StringBuilder categories = new StringBuilder();
        for (TextView category : AppDriver.allShown(home.findViewById(R.id.frame_container), "Rice Recipes")) {
            categories.append("\n  ").append(category.getText().toString().replace("\n", " "));
        }
        System.out.println("Home, categories:" + categories);
        assertNotNull(shown(home, "FRIED RICE"));
    }
}
