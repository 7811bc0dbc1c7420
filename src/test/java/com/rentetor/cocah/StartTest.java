/*
 * Robolectric tests of app launch. launch() checks that the package's launcher intent names
 * WelcomeActivity, runs that activity, moves the main looper clock three seconds ahead, then
 * returns the class of the next activity that carries a component.
 */
package com.rentetor.cocah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rentetor.cocah.ui.main.MainActivity;
import com.rentetor.cocah.ui.start.GuideActivity;
import com.rentetor.cocah.ui.start.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher intent opens WelcomeActivity, which routes on. */
public class StartTest extends TestSupport {

    private String launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        // Advancing virtual time runs posts that are due within three seconds, so routing that the
        // welcome screen delays has already happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStartedClass();
    }

    @Test
    public void firstRunOpensGuide() {
        assertEquals(GuideActivity.class.getName(), launch());
    }

    @Test
    public void keptUserOpensMain() throws Exception {
        // Storing a logged-in user is what sends the start to Main instead of the guide.
        login(COACH_SLOTS);
        assertEquals(MainActivity.class.getName(), launch());
    }
}
