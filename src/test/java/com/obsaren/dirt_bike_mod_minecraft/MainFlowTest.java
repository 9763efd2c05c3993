/*
 * Robolectric tests of MainActivity's start-up against a real local HTTP process that answers with
 * lines from a temp file. startWith writes the lines, clears the recorded requests and waits until
 * the activity has handled the answer on the main thread. Timed effects, such as the grid
 * appearing after 3172 ms, are reached by advancing the main looper's clock with idleFor, not by
 * sleeping. A reader thread moves each line the server prints into a queue, so a test can check
 * the exact query the app sent.
 */
package com.obsaren.dirt_bike_mod_minecraft;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.obsaren.dirt_bike_mod_minecraft.AppStartTest.adSdkLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs MainActivity against the config server's stand-in, started as the README starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

    /**
     * One server process serves the whole class: it is started before all tests and destroyed
     * after them.
     */
    private static Process server;
    private static Path answer;
    /**
     * Filled by the reader thread and cleared by startWith; the blocking queue lets a test wait
     * for a request with a timeout.
     */
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startConfigServer() throws IOException {
        // The server rereads this file on every request, so rewriting it changes the next answer
        // without a restart.
        answer = Files.createTempFile("answer", ".txt");
        // Runs the server's source file with the same JDK's java launcher. Error output is merged
        // into standard output, so it shows in the same stream.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/config-server/ConfigServer.java", answer.toString()).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Reading the banner blocks until the server prints it after starting, so no test runs
        // before the server listens.
        assertTrue(output.readLine().startsWith("Config server on"));
        // The remaining lines are request queries. They are read on their own thread so the
        // blocking readLine never holds up a test; the IOException when the stream closes ends the
        // thread quietly.
        new Thread(() -> {
            try {
                for (String line; (line = output.readLine()) != null; ) requests.add(line);
            } catch (IOException ignored) {
            }
        }).start();
    }

    @AfterClass
    public static void stopConfigServer() {
        server.destroy();
    }

    private static MainActivity startWith(String... lines) throws Exception {
        // The lines are joined with newlines and no trailing newline. Passing fewer lines leaves
        // later fields out of the answer, as the one-line case below does.
        Files.write(answer, String.join("\n", lines).getBytes());
        requests.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null GDPR code shows the answer has been applied, even when the answer carries no
        // code and the device's own code is kept.
        DownloadInstallTest.idleUntil(activity, () -> activity.PosiadamGdprCode != null);
        return activity;
    }

    private static void idleFor(MainActivity activity, long millis) {
        // Advances the looper's clock by the given time and runs the delayed posts that fall due,
        // without real waiting.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int gridVisibility(MainActivity activity) {
        return activity.findViewById(R.id.grdViewPosiadamMain).getVisibility();
    }

    @Test
    public void requestCarriesTheAppAndDeviceAndTheAnswerIsHandedToTheMainThread() throws Exception {
        MainActivity activity = startWith("7", "0:FR", "http://link.one", "Title", "Text", "http://link.two");

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The expected query holds the app id, country US, screen height, language en and width,
        // as this test environment reports them. poll returns null after 5 s with no request,
        // which fails the assert.
        assertEquals("GET i=" + activity.getString(R.string.apposiadamcod) + "&c=US&h=" + metrics.heightPixels
                + "&l=en&w=" + metrics.widthPixels, requests.poll(5, TimeUnit.SECONDS));
        assertEquals("0:FR", activity.PosiadamGdprCode);
        assertEquals("http://link.one", activity.DirectPosiadamLink);
        assertEquals("Title", activity.DialogPosiadamTitle);
        assertEquals("Text", activity.DialogPosiadamText);
        assertEquals("http://link.two", activity.DialogPosiadamLink);

        activity = startWith("7"); // no second line: the GDPR code found on the device stays
        assertEquals("0:US", activity.PosiadamGdprCode);
    }

    @Test
    public void withoutNetworkTheNoInternetDialogClosesTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the app shows the no-internet dialog instead of asking the
        // server, so startWith, which waits on the answer, is not used.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.noinetposiadamtitle), shadowOf(dialog).getTitle());
        assertEquals(context.getString(R.string.noinetposiadamtext), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gdprUsersAreAskedOnceAndTheStartUpGoesOnAfterTheirChoice() throws Exception {
        // A code starting with 1 brings up the consent dialog. While it is open, the grid stays
        // hidden even after 5000 ms, longer than the usual 3172 ms delay.
        MainActivity activity = startWith("0", "1:DE");
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        idleFor(activity, 5000);
        assertEquals(View.GONE, gridVisibility(activity));
        consent.findViewById(R.id.okBtn).performClick();
        assertTrue(adSdkLogged("consent pas=true"));
        // The 3172 ms delay counts from the user's choice, not from start-up.
        idleFor(activity, 3172);
        assertEquals(View.VISIBLE, gridVisibility(activity));

        activity = startWith("0", "1:DE");
        // No new dialog appears, because the shown flag was saved in shared preferences by the
        // first run.
        assertSame(consent, ShadowDialog.getLatestDialog());
        idleFor(activity, 3172);
        assertEquals(View.VISIBLE, gridVisibility(activity));

        // Clearing the preferences makes the dialog appear again.
        activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().clear().commit();
        activity = startWith("0", "1:DE");
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel reaches its listener through a posted message, so the looper is run before
        // the refusal is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(adSdkLogged("consent pas=false"));
        assertTrue(activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getBoolean("gdpr_dialog_was_shown", false));
        idleFor(activity, 3172);
        assertEquals(View.VISIBLE, gridVisibility(activity));
    }

    @Test
    public void afterConsentAdsRunAndTheGridShowsAfter3172Ms() throws Exception {
        MainActivity activity = startWith("0", "0:US");
        // With code 0:US no consent is asked and ads start at once: a SKY-themed splash and
        // interstitials every 64 seconds.
        assertTrue(adSdkLogged("splash SKY"));
        assertTrue(adSdkLogged("auto interstitial enabled"));
        assertTrue(adSdkLogged("auto interstitial every 64 s"));
        assertEquals(View.GONE, gridVisibility(activity));
        idleFor(activity, 3172);
        assertEquals(View.VISIBLE, gridVisibility(activity));
    }

    @Test
    public void eachModeHasItsEffect() throws Exception {
        String web1 = "http://link.one", web2 = "http://link.two", market = "market://details?id=mod";
        // Example from the rows: mode 25 with a market link 2 opens link 1 and sets install mode
        // 5. Mode 6 gives install mode 6 with a web link 2 but 0 with a market link 2.
        Object[][] cases = {
                // mode, link 1, link 2, install mode, link opened
                {"2", web1, web2, 0, web1},
                {"25", web1, market, 5, web1},
                {"5", web1, market, 5, null},
                {"6", web1, web2, 6, null},
                {"6", web1, market, 0, null},
                {"26", web1, web2, 6, web1},
        };
        for (Object[] c : cases) {
            MainActivity activity = startWith((String) c[0], "0:US", (String) c[1], "Title", "Text", (String) c[2]);
            idleFor(activity, 3172);
            String mode = "mode " + c[0] + " with " + c[2];
            assertEquals(mode, c[3], MainActivity.PosiadamInstallMode);
            // The install text, message and link are checked only when the row expects an install
            // mode above 0.
            if ((int) c[3] > 0) {
                assertEquals("Title", MainActivity.PosiadamInstallButtonText);
                assertEquals("Text", MainActivity.PosiadamInstallMessage);
                assertEquals(c[2], MainActivity.PosiadamInstallLink);
            }
            // Takes the next started intent. A null expectation means nothing was started within
            // the 3172 ms.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(mode, c[4], opened == null ? null : opened.getDataString());
        }

        // Mode 3 with an empty link 1 shows a dialog after 229 ms; its positive button opens link
        // 2.
        MainActivity activity = startWith("3", "0:US", "", "Title", "Text", market);
        idleFor(activity, 229);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Text", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void gridShowsEveryPictureAndATapLeadsThroughTheAddOnScreenToTheDownload() throws Exception {
        MainActivity activity = startWith("0", "0:US");
        idleFor(activity, 3172);
        GridView grid = activity.findViewById(R.id.grdViewPosiadamMain);
        // The grid shows exactly as many items as the picture array resource has entries.
        assertEquals(activity.getResources().obtainTypedArray(R.array.imposiadamarr).length(), grid.getAdapter().getCount());

        // Position 1 leads to the second picture, imposiadam2. The grid's intent is passed to the
        // add-on screen, so the position extra it carries is the one used.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WarsztatyActivity.class.getName(), intent.getComponent().getClassName());
        WarsztatyActivity addOn = Robolectric.buildActivity(WarsztatyActivity.class, intent).setup().get();
        ImageView picture = addOn.findViewById(R.id.imgVwWarsztaty);
        assertEquals(R.drawable.imposiadam2, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // The add-on screen's button leads on to the download screen.
        addOn.findViewById(R.id.btnWarsztaty).performClick();
        assertEquals(TymczasemActivity.class.getName(),
                shadowOf(addOn).getNextStartedActivity().getComponent().getClassName());
    }
}
