/*
 * Robolectric tests for the download and install screens, which do their work on a background
 * thread and post text and visibility changes to the main thread. idleUntil and leaveWithBack
 * alternate short real sleeps with draining the main looper, so those posts are applied. Install
 * results depend on static fields of MainActivity: the try count, install mode, message, button
 * text and link. Tests set these fields directly or by starting MainActivity, so the order of
 * steps inside each method matters.
 */
package com.obsaren.dirt_bike_mod_minecraft;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidsx.rateme.RateMeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds. It sleeps first so the worker can post,
     * then runs what was posted. The final assert fails the test if the condition never held.
     */
    static void idleUntil(Activity activity, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The user leaves with back while the screen's thread runs; the thread has a second to go on. */
    private static void leaveWithBack(ActivityController<? extends Activity> screen) throws InterruptedException {
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Keeps draining the looper after destroy, so anything the still-running thread posts is
        // applied before the caller checks that it had no effect.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(screen.get().getMainLooper()).idle();
        }
    }

    private static NazajutrzActivity runInstall() throws InterruptedException {
        NazajutrzActivity install = Robolectric.buildActivity(NazajutrzActivity.class).setup().get();
        TextView progress = install.findViewById(R.id.txtVwPosiadamProgr);
        String finished = install.getString(R.string.gamposiadamstr6);
        // The install counts as finished when the progress text equals the sixth install string.
        // Try counts and visibility are checked only after this point.
        idleUntil(install, () -> progress.getText().toString().equals(finished));
        return install;
    }

    @Test
    public void downloadShowsRateMeRunsThreePhasesThenLeadsToInstall() throws Exception {
        TymczasemActivity download = Robolectric.buildActivity(TymczasemActivity.class).setup().get();
        // The dialog fragment is looked up by the tag custom-dialog. If it is missing, the cast
        // yields null and getDialog throws.
        RateMeDialog rateMe = (RateMeDialog) download.getFragmentManager().findFragmentByTag("custom-dialog");
        assertTrue(rateMe.getDialog().isShowing());

        TextView progress = download.findViewById(R.id.txtVwPosiadamProgr);
        List<String> texts = new ArrayList<>();
        // Records every text the progress view takes, so the order of phases can be checked once
        // the thread ends instead of while it runs.
        progress.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        Button install = download.findViewById(R.id.btnNazajutrz);
        assertEquals(View.INVISIBLE, install.getVisibility());
        download.findViewById(R.id.btnTymczasem).performClick();
        // The install button becoming visible marks the end of the download thread.
        idleUntil(download, () -> install.getVisibility() == View.VISIBLE);

        assertEquals(100, ((ProgressBar) download.findViewById(R.id.TymczasemProgrBar)).getProgress());
        // Robolectric's SystemClock.sleep doesn't wait, so the thread runs ahead of the percentages shown.
        assertTrue(texts.get(0).matches("\\d+" + download.getString(R.string.dwnposiadamstr1)));
        // The unpacking text must come after the first percentage text and before the fourth
        // string's phase. The last recorded text must be the sixth string.
        int unpacking = texts.indexOf(download.getString(R.string.dwnposiadamstr2));
        assertTrue(unpacking > 0 && unpacking < texts.indexOf(download.getString(R.string.dwnposiadamstr4)));
        assertEquals(download.getString(R.string.dwnposiadamstr6), texts.get(texts.size() - 1));
        install.performClick();
        assertEquals(NazajutrzActivity.class.getName(),
                shadowOf(download).getNextStartedActivity().getComponent().getClassName());

        // A second download screen, left while its thread runs, must keep its install button
        // hidden even after the thread has had time to finish.
        ActivityController<TymczasemActivity> left = Robolectric.buildActivity(TymczasemActivity.class).setup();
        left.get().findViewById(R.id.btnTymczasem).performClick();
        leaveWithBack(left);
        assertEquals(View.INVISIBLE, left.get().findViewById(R.id.btnNazajutrz).getVisibility());
    }

    @Test
    public void installSpendsATryAndLaunchesTheGameOnceNoneIsLeft() throws Exception {
        // Starting MainActivity first puts the static install fields in their start-up state. A
        // single install then leaves one try.
        Robolectric.buildActivity(MainActivity.class).setup();
        NazajutrzActivity install = runInstall();
        assertEquals(1, MainActivity.PosiadamTryNum);
        assertEquals(View.VISIBLE, install.findViewById(R.id.txtVwPosiadamError).getVisibility());
        assertEquals(View.VISIBLE, install.findViewById(R.id.btnPosiadamBack).getVisibility());

        install = runInstall(); // no try left and no game: the tries reset
        assertEquals(1, MainActivity.PosiadamTryNum);
        assertEquals(View.VISIBLE, install.findViewById(R.id.txtVwPosiadamError).getVisibility());

        // Registers the game's main activity with a launcher filter in the shadow package manager,
        // so the install screen can resolve an intent to launch it.
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        ShadowPackageManager packages = shadowOf(install.getPackageManager());
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        install = runInstall();
        // With the game present, the last try is spent (1 → 0), the game is started and the back
        // button stays hidden.
        assertEquals(0, MainActivity.PosiadamTryNum);
        assertEquals(game, shadowOf(install).getNextStartedActivity().getComponent());
        assertEquals(View.INVISIBLE, install.findViewById(R.id.btnPosiadamBack).getVisibility());

        MainActivity.PosiadamTryNum = 1; // leaving while the phases run spends no try and launches no game
        // The controller is kept so leaveWithBack can drive this screen through pause, stop and
        // destroy.
        ActivityController<NazajutrzActivity> left = Robolectric.buildActivity(NazajutrzActivity.class).create().start().resume();
        leaveWithBack(left);
        assertEquals(1, MainActivity.PosiadamTryNum);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void backButtonOpensTheInstallLinkInModes6And5AndGoesBackInMode0() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // These fields are set after MainActivity's start-up, because that start-up assigns them
        // and would overwrite earlier values.
        MainActivity.PosiadamInstallMessage = "Get the game first";
        MainActivity.PosiadamInstallButtonText = "Get it";
        MainActivity.PosiadamInstallLink = "market://details?id=game";
        // In modes 6 and 5, the back button shows the given text and opens the install link. Mode
        // 0, below, keeps it as a plain back that finishes the screen.
        for (int mode : new int[]{6, 5}) {
            MainActivity.PosiadamInstallMode = mode;
            NazajutrzActivity install = runInstall();
            Button back = install.findViewById(R.id.btnPosiadamBack);
            assertEquals("Get the game first", ((TextView) install.findViewById(R.id.txtVwPosiadamError)).getText().toString());
            assertEquals("Get it", back.getText().toString());
            back.performClick();
            assertEquals("market://details?id=game", shadowOf(install).getNextStartedActivity().getDataString());
        }

        MainActivity.PosiadamInstallMode = 0;
        NazajutrzActivity install = runInstall();
        install.findViewById(R.id.btnPosiadamBack).performClick();
        assertTrue(install.isFinishing());
    }
}
