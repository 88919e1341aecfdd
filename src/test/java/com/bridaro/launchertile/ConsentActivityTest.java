/*
 * Tests the screen the home launcher opens first. launch asks the package manager for this
 * package's launch intent and builds the activity it names, so the manifest's entry point is
 * checked together with the consent flow. A tapped answer is stored under "consent" in "PREFS" and
 * leads to MainActivity; with an answer already stored, the screen forwards at once.
 */
package com.bridaro.launchertile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

    /** Starts the activity the launcher starts: this package's MAIN/LAUNCHER entry. */
    private Activity launch() throws ClassNotFoundException {
        // This returns null when no MAIN/LAUNCHER activity is declared, which would fail the test
        // on the next line.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bridaro.launchertile");
        // asSubclass throws if the declared launcher class is not an Activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    @Test
    public void launcherOpensConsentTextWithTappableLink() throws Exception {
        Activity activity = launch();

        TextView text = activity.findViewById(R.id.textView);
        assertTrue(text.getText().toString().contains("privacy policy"));
        // The text must carry spans, not plain characters. links[0] fails when no URLSpan is
        // present.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://developer.example/Documents/privacy.html", links[0].getURL());
        // Without this movement method the link is drawn but a tap on it does nothing.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachAnswerIsStoredAndOpensMainScreen() throws Exception {
        int[] buttons = {R.id.b_yes, R.id.b_no};
        String[] answers = {"personalized", "non-personalized"};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing first matters: a stored answer from the previous round would make the
            // screen skip straight to MainActivity.
            LauncherApps.prefs().edit().clear().apply();
            Activity activity = launch();

            // b_yes maps to "personalized" and b_no to "non-personalized".
            activity.findViewById(buttons[i]).performClick();

            assertEquals(answers[i], LauncherApps.prefs().getString("consent", null));
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void storedAnswerGoesStraightToMainScreen() throws Exception {
        // With an answer stored, the activity starts MainActivity and finishes on launch, without
        // waiting for a tap.
        LauncherApps.prefs().edit().putString("consent", "non-personalized").apply();

        Activity activity = launch();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
