/*
 * Robolectric tests for start-up and for the options menu and back handling that the main,
 * download and install screens share. Each test builds a screen through its full lifecycle.
 * Results are checked through Android state or through the ad SDK's log lines, which adSdkLogged
 * finds under the StartAppStub tag. The loops reset the log between screens, so one screen's line
 * cannot pass the next screen's check.
 */
package com.obsaren.dirt_bike_mod_minecraft;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.yandex.metrica.YandexMetrica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Needs an exact match: a line with extra text around the expected message does not count.
     */
    static boolean adSdkLogged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppStub")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void mainActivityStartsFromTheManifestWithActionBarAndMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof AppPosiadamMtric);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
    }

    @Test
    public void applicationActivatesAnalyticsWithActivityAutoTracking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If the application had not activated analytics, the test would end here with an
        // exception rather than at the assertion below.
        YandexMetrica.reportEvent("started"); // throws while the library is not activated
        // Reads the application's private list of lifecycle callbacks by reflection. Auto-tracking
        // may register later, so the loop runs the main looper and sleeps up to 100 × 50 ms, about
        // five seconds, until the list is non-empty.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        for (int i = 0; i < 100 && callbacks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks only the first registered callback, by package prefix. A list still empty after
        // the wait makes get(0) throw.
        assertTrue(callbacks.get(0).getClass().getName().startsWith("com.yandex.metrica"));
    }

    @Test
    public void mainScreenStartsTheAdSdkAndInstallDefaults() {
        // The try count is static and outlives earlier tests in the same JVM, so it is set to a
        // known value before start-up changes it to the expected 2.
        MainActivity.PosiadamTryNum = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The expected init line embeds the ad id string resource, so the check follows any change
        // to that resource.
        assertTrue(adSdkLogged("init " + activity.getString(R.string.startppposiadamcod) + " returnAds=true"));
        assertTrue(adSdkLogged("splash disabled"));
        assertEquals(View.GONE, activity.findViewById(R.id.grdViewPosiadamMain).getVisibility());
        assertEquals(activity.getString(R.string.srchposiadamgbck), MainActivity.PosiadamInstallButtonText);
        assertEquals(activity.getString(R.string.srchposiadamerro), MainActivity.PosiadamInstallMessage);
        assertEquals(2, MainActivity.PosiadamTryNum);
        assertEquals(0, MainActivity.PosiadamInstallMode);
        assertEquals("", MainActivity.PosiadamInstallLink);
    }

    @Test
    public void everyScreensMenuOpensItsLinksAndTheConsentDialog() {
        // Each pass builds a fresh screen. openedLink takes the next started intent, so the about
        // and privacy checks must run in this order with nothing else started between them.
        for (Class<? extends Activity> screen : screens()) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();

            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_aboutapp));
            assertEquals(activity.getString(R.string.abotposiadamlnk), openedLink(activity));
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacypolicy));
            assertEquals(activity.getString(R.string.policposiadamlnk), openedLink(activity));

            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_persads));
            Dialog consent = ShadowDialog.getLatestDialog();
            assertTrue(screen + " shows dialog_gdpr", consent.isShowing());
            // Tapping cancel reports no consent but still records that the dialog was shown.
            consent.findViewById(R.id.cancelBtn).performClick();
            assertTrue(adSdkLogged("consent pas=false"));
            assertTrue(activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getBoolean("gdpr_dialog_was_shown", false));
            // Clears this screen's consent line so the next screen must log its own.
            ShadowLog.reset();
        }
    }

    @Test
    public void backKeyTellsTheAdSdkThenGoesBack() {
        for (Class<? extends Activity> screen : screens()) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Drops the setup lines so only the back press itself can satisfy the check below.
            ShadowLog.reset();
            activity.onBackPressed();
            assertTrue(adSdkLogged("back pressed"));
            assertTrue(screen + " finishes", activity.isFinishing());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity>[] screens() {
        // The three screens that share the menu and back handling; a raw array literal is used,
        // hence the unchecked suppression.
        return new Class[]{MainActivity.class, TymczasemActivity.class, NazajutrzActivity.class};
    }

    private static String openedLink(Activity activity) {
        // Removes the intent from the shadow's queue, so successive calls see successive intents.
        // If nothing was started, the intent is null and getAction throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
