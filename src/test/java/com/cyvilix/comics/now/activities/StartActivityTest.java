/*
 * Checks StartActivity's two entry paths. With nothing stored it shows the gender choice, and the
 * choice saves the gender and opens MainActivity. With stored splash preferences it shows the
 * picture, and a tap on it opens MainActivity with a skip_type. No server is started, and tearDown
 * only waits for pending work and resets singletons.
 */
package com.cyvilix.comics.now.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.activities.main.MainActivity;
import com.cyvilix.comics.now.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: also what the README's start command runs, printing what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitIdle();
        TestSupport.resetSingletons();
    }

    @Test
    public void firstStartShowsTheGenderChoiceAndTheChoiceOpensMain() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_gender).getVisibility());
        // Prints the visible texts of the whole window so a run of this test shows what the screen
        // displays.
        System.out.println("StartActivity shows: " + visibleTexts(activity.getWindow().getDecorView()));

        // The female choice stores gender 2, starts MainActivity and finishes StartActivity.
        activity.findViewById(R.id.v_female).performClick();
        assertEquals(2, AppPrefs.getGender(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedBeginPageShowsThePictureAndItsActionOpensMainWithTheSkipType() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored splash values are what an init reply leaves behind; action type 3 with value
        // "7" turns into skip_type 20 and manga_id "7" on click.
        AppPrefs.setSplashLinkContent(app, "http://127.0.0.1:9/img/begin.png");
        AppPrefs.setSplashActionType(app, 3);
        AppPrefs.setSplashActionVal(app, "7");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With a splash stored, the picture's root is shown and the gender choice stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_gender).getVisibility());

        activity.findViewById(R.id.iv_cover).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, next.getIntExtra("skip_type", -1));
        assertEquals("7", next.getStringExtra("manga_id"));
    }

    private static String visibleTexts(View view) {
        // An invisible view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView, including its subclasses, contributes its text in brackets and is not
        // descended into.
        if (view instanceof TextView) return "[" + ((TextView) view).getText() + "] ";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
