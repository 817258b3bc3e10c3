package com.melvonex.ricerecipes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.RecipeServer;

/** Drives the app as a user would: the server stand-in, waiting for the screens, finding what they show. */
final class AppDriver {

    private AppDriver() {
    }

    /** Starts the content server stand-in once per JVM on the proxy port the build sets. */
    static void startServer() throws IOException {
        // The app's HTTP requests go through the proxy named by these properties, which is how
        // they reach RecipeServer. Values set by the build are kept.
        if (System.getProperty("http.proxyPort") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(RecipeServer.DEFAULT_PORT));
        }
        // Starts the server at most once per JVM. recipe.port keeps the real port so
        // serverReachable(true) can restore it.
        if (System.getProperty("recipe.server") == null) {
            RecipeServer.start(Integer.getInteger("http.proxyPort"));
            System.setProperty("recipe.server", "started");
            System.setProperty("recipe.port", System.getProperty("http.proxyPort"));
        }
    }

    /** Points the app at the stand-in, or at a closed port as if the server were down. */
    static void serverReachable(boolean reachable) {
        // Port 1 makes the app's connections fail, so fetch returns null.
        System.setProperty("http.proxyPort", reachable ? System.getProperty("recipe.port") : "1");
    }

    /** Runs the main thread and waits for the background tasks until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // 20 seconds in all. Each round runs 50 ms of main-looper time, then sleeps so background
        // threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set. The wait still runs to its deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Holds back the app's background tasks until the test answers them. */
    static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        // Tasks are queued in the list instead of run, until answer runs them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the background tasks held so far, each answer on the main thread before the next. */
    static void answer(List<Runnable> held) {
        // Iterates a copy because held shrinks in the loop. Tasks queued while answering are left
        // for the next call.
        for (Runnable task : new ArrayList<>(held)) {
            held.remove(task);
            task.run();
            settle();
        }
    }

    /**
     * Runs 10 rounds of 50 ms, 500 ms of main-looper time, so posted results and clicks take
     * effect.
     */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        // Integers are stored as ints, and any other value must be a String or the cast throws.
        // commit writes before returning.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /** The screen in the fragment container. */
    static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until the screen of the class is on top and shows the text. */
    static void waitForScreen(MainActivity activity, Class<? extends Fragment> screen, String text) {
        waitUntil(screen.getSimpleName() + " showing " + text,
                () -> screen.isInstance(top(activity)) && shown(activity, text) != null);
    }

    /** Starts the app past the intro and waits for the home screen's categories. */
    static MainActivity startHome() throws IOException {
        startServer();
        prefs("welcome_done", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home categories have loaded once "BIRYANI" shows.
        waitUntil("home categories", () -> shown(activity, "BIRYANI") != null);
        return activity;
    }

    /** The shown text views whose text contains the text. */
    static List<TextView> allShown(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // A hidden view hides its whole subtree, so none of it is searched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    static TextView shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    static TextView shown(View root, String text) {
        List<TextView> found = allShown(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the first shown view with the text (or the card around it) and lets the app react. */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        TextView view = shown(root, text);
        if (view == null) {
            fail("nothing shows " + text);
        }
        View target = view;
        // Climbs to the nearest clickable ancestor, such as the card around the text. If none is
        // clickable, the topmost view is clicked.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }
}
