/*
 * Shows three simulated progress phases on a worker thread, then either opens another installed
 * app by package name or shows an error with a return button. Each phase is a fixed pause followed
 * by 100 steps with random sleeps. After each step the worker posts the count and bar position to
 * the main thread through a Handler. A final posted task lowers MainActivity's static try count
 * and decides between the launch and the error, and MainActivity's install mode sets what the
 * return button does. onDestroy sets a stop flag that ends the loops and makes the final task
 * return without acting. The options menu opens links from string resources or a consent dialog
 * that records the ad-personalization choice with the StartApp SDK and a preference flag.
 */
package com.obsaren.dirt_bike_mod_minecraft;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public class NazajutrzActivity extends AppCompatActivity {
    private TextView NazajutrzProgressTextView, NazajutrzErrorTextView;
    /**
     * Written by the worker thread and read by posted tasks on the main thread; volatile makes
     * each write visible there, and because a posted task reads the field when it runs, the shown
     * number can be ahead of the value at posting time.
     */
    private volatile int NazajutrzProgressStatus = 0;
    /**
     * Set only in onDestroy; the worker checks it before each step, and the final posted task
     * checks it before touching views.
     */
    private volatile boolean NazajutrzStopped = false;
    /**
     * Created while the activity is constructed on the main thread, so tasks posted to it run on
     * the main thread's looper.
     */
    private Handler NazajutrzHandler = new Handler();
    private Button NazajutrzReturnButton;
    private ProgressBar NazajutrzProgressBar;


    /**
     * TymczasemActivity uses the same file name and key, so both screens share one shown flag.
     */
    public static final String PREFS_NAME = "gdpr_preferences";

    /**
     * Passes the choice to the StartApp SDK with the type string and the current time, then stores
     * the shown flag as true whatever the choice; commit writes synchronously before returning.
     */
    private void writePersonalizedAdsConsent(boolean consent) {
        StartAppSDK.setUserConsent(NazajutrzActivity.this,
                "pas",
                System.currentTimeMillis(),
                consent);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        settings.edit().putBoolean(SHARED_PREFS_GDPR_SHOWN, true).commit();
    }

    private static final String SHARED_PREFS_GDPR_SHOWN = "gdpr_dialog_was_shown";

    /**
     * Builds a full-screen dialog from dialog_gdpr; OK records true and Cancel records false, each
     * running the callback first and dismissing last.
     */
    private void showGdprDialog(final Runnable callback) {

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayoutView = inflater.inflate(R.layout.dialog_gdpr, null);

        final Dialog dialog = new Dialog(NazajutrzActivity.this, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(dialogLayoutView);

        Button okBtn = dialogLayoutView.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.run();
                }
                writePersonalizedAdsConsent(true);
                dialog.dismiss();
            }
        });

        Button cancelBtn = dialogLayoutView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.run();
                }
                writePersonalizedAdsConsent(false);
                dialog.dismiss();
            }
        });

        // Cancelling by back or outside touch records false only when a callback is given; with
        // null, as the menu passes, neither consent nor the flag changes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.run();
                    writePersonalizedAdsConsent(false);
                }
            }
        });

        dialog.show();
    }


    /**
     * StartAppAd gets the back event before the default handling finishes the activity; the return
     * button also ends up here in install mode 0.
     */
    @Override
    public void onBackPressed() {
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nazajutrz);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        NazajutrzProgressTextView = findViewById(R.id.txtVwPosiadamProgr);
        NazajutrzReturnButton = findViewById(R.id.btnPosiadamBack);
        NazajutrzErrorTextView = findViewById(R.id.txtVwPosiadamError);
        NazajutrzProgressBar = findViewById(R.id.progrBarNazajutrz);

        // Runs on the worker thread; only the posted tasks touch views, and the launch-or-error
        // decision is made on the main thread at the end.
        final Runnable runnableNazajutrz = new Runnable() {
            public void run() {

                SystemClock.sleep(573);
                while (NazajutrzProgressStatus < 100 && !NazajutrzStopped) {
                    NazajutrzProgressStatus += 1;
                    Random randomNazajutrzRGenerator = new Random();
                    // nextInt(321) + 9 gives 9 to 329 ms a step, so the 100 steps take roughly 0.9
                    // to 33 seconds.
                    int randomNazajutrzStep = randomNazajutrzRGenerator.nextInt(321) + 9;
                    SystemClock.sleep(randomNazajutrzStep);

                    // Views may be changed only on the main thread, so each update is posted
                    // rather than applied here.
                    NazajutrzHandler.post(new Runnable() {
                        public void run() {
                            NazajutrzProgressTextView.setText(NazajutrzProgressStatus + getString(R.string.gamposiadamstr1));
                            NazajutrzProgressBar.setProgress(NazajutrzProgressStatus);
                        }
                    });
                }

                NazajutrzHandler.post(new Runnable() {
                    public void run() {
                        NazajutrzProgressTextView.setText(getString(R.string.gamposiadamstr2));
                    }
                });
                // Reset so the next loop counts from 0 again; otherwise its condition would
                // already be false and that phase would be skipped.
                NazajutrzProgressStatus = 0;

                SystemClock.sleep(781);

                while (NazajutrzProgressStatus < 100 && !NazajutrzStopped) {
                    NazajutrzProgressStatus += 1;
                    Random randomNazajutrzRGenerator = new Random();
                    // Second phase: 6 to 277 ms a step.
                    int randomNazajutrzStep = randomNazajutrzRGenerator.nextInt(272) + 6;
                    SystemClock.sleep(randomNazajutrzStep);

                    NazajutrzHandler.post(new Runnable() {
                        public void run() {
                            NazajutrzProgressTextView.setText(NazajutrzProgressStatus + getString(R.string.gamposiadamstr3));
                            NazajutrzProgressBar.setProgress(NazajutrzProgressStatus);
                        }
                    });
                }

                NazajutrzHandler.post(new Runnable() {
                    public void run() {
                        NazajutrzProgressTextView.setText(getString(R.string.gamposiadamstr4));
                    }
                });
                NazajutrzProgressStatus = 0;

                SystemClock.sleep(724);

                while (NazajutrzProgressStatus < 100 && !NazajutrzStopped) {
                    NazajutrzProgressStatus += 1;
                    Random randomNazajutrzRGenerator = new Random();
                    // Third phase: 9 to 159 ms a step.
                    int randomNazajutrzStep = randomNazajutrzRGenerator.nextInt(151) + 9;
                    SystemClock.sleep(randomNazajutrzStep);

                    NazajutrzHandler.post(new Runnable() {
                        public void run() {
                            NazajutrzProgressTextView.setText(NazajutrzProgressStatus + getString(R.string.gamposiadamstr5));
                            NazajutrzProgressBar.setProgress(NazajutrzProgressStatus);
                        }
                    });
                }

                NazajutrzHandler.post(new Runnable() {
                    public void run() {
                        // After onDestroy the views are left alone and the try count stays
                        // unchanged.
                        if (NazajutrzStopped) {
                            return;
                        }
                        NazajutrzProgressTextView.setText(getString(R.string.gamposiadamstr6));
                        // Each completed run lowers this shared count by one; starting from 2, the
                        // first run shows the error and the second attempts the launch.
                        MainActivity.PosiadamTryNum--;

                        if (MainActivity.PosiadamTryNum <= 0) {
                            try {
                                // getLaunchIntentForPackage returns null when the package is not
                                // installed or has no launcher entry.
                                Intent NazajutrzLaunchMCPEIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                                if (NazajutrzLaunchMCPEIntent != null) {
                                    startActivity(NazajutrzLaunchMCPEIntent);
                                } else {
                                    // Setting the count back to 1 sends control into the error
                                    // branch below and makes the next completed run try again.
                                    NazajutrzProgressStatus = 0;
                                    MainActivity.PosiadamTryNum = 1;
                                }
                            } catch (Exception e) {
                                NazajutrzProgressStatus = 0;
                                MainActivity.PosiadamTryNum = 1;
                            }
                        }
                        // Reached with a positive count, because more runs are needed or the
                        // launch failed; after a successful launch nothing is shown.
                        if (MainActivity.PosiadamTryNum > 0) {
                            NazajutrzErrorTextView.setVisibility(View.VISIBLE);
                            // A positive install mode replaces the layout's error text and button
                            // label with MainActivity's values.
                            if (MainActivity.PosiadamInstallMode > 0) {
                                NazajutrzErrorTextView.setText(MainActivity.PosiadamInstallMessage);
                                NazajutrzReturnButton.setText(MainActivity.PosiadamInstallButtonText);
                            }
                            NazajutrzProgressStatus = 0;
                            NazajutrzReturnButton.setVisibility(View.VISIBLE);
                        }

                    }
                });

            }
        };


        NazajutrzProgressBar.setVisibility(View.VISIBLE);
        // The sequence starts when the activity is created and runs once per instance.
        new Thread(runnableNazajutrz).start();

        // Modes 6 and 5 open PosiadamInstallLink in a viewer; mode 6 catches exceptions from
        // parsing, building and starting, mode 5 only from starting. Mode 0 goes back, and any
        // other mode does nothing.
        NazajutrzReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainActivity.PosiadamInstallMode == 6) {
                    try {
                        Uri uNazajutrz = Uri.parse(MainActivity.PosiadamInstallLink);
                        Intent intentMainNazajutrz = new Intent(Intent.ACTION_VIEW, uNazajutrz);
                        startActivity(intentMainNazajutrz);
                    } catch (Exception e) {
                    }
                }
                if (MainActivity.PosiadamInstallMode == 5) {
                    Uri uNazajutrz = Uri.parse(MainActivity.PosiadamInstallLink);
                    Intent intentMainNazajutrz = new Intent(Intent.ACTION_VIEW, uNazajutrz);
                    try {
                        startActivity(intentMainNazajutrz);
                    } catch (Exception ef) {
                    }
                }
                if (MainActivity.PosiadamInstallMode == 0) {
                    onBackPressed();
                }


            }
        });


    }


    @Override
    protected void onDestroy() {
        // Set before super; the worker skips every later loop but still sleeps through its
        // remaining fixed pauses, and the final task returns early.
        NazajutrzStopped = true;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * About is handled before the switch, and persads opens the consent dialog without a callback.
     * Exceptions, such as no app able to open a link, are ignored, and every item returns true, so
     * the superclass is never asked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int idNazajutrz = item.getItemId();


        if (idNazajutrz == R.id.action_aboutapp) {
            Uri uNazajutrz = Uri.parse(getString(R.string.abotposiadamlnk));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uNazajutrz));
            } catch (Exception e) {
            }
            return true;
        }

        switch (idNazajutrz) {
            case R.id.action_persads:
                try {
                    showGdprDialog(null);
                } catch (Exception e) {
                }
                break;
            case R.id.action_privacypolicy:
                Uri uNazajutrz = Uri.parse(getString(R.string.policposiadamlnk));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uNazajutrz));
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return true;
    }

}
