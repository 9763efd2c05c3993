/*
 * Runs three simulated progress phases on a worker thread when the start button is tapped. Each
 * phase counts a shared volatile counter to 100 with random sleeps and posts text and bar updates
 * to the main thread through a Handler. When the last phase ends, a posted task reveals a second
 * button that resets the screen, re-enables the start button and opens NazajutrzActivity.
 * onDestroy sets a stop flag that ends the loops and the final task. A rate dialog is shown on
 * each creation, and the menu offers links and the same consent dialog and preference key as
 * NazajutrzActivity.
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

import com.androidsx.rateme.RateMeDialog;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public class TymczasemActivity extends AppCompatActivity {

    /**
     * TymczasemButton starts a run; NazajutrzButton appears only after a run finishes and leads to
     * the next screen.
     */
    private Button TymczasemButton, NazajutrzButton;
    private ProgressBar TymczasemProgressBar;
    private TextView TymczasemProgressTextView;
    /**
     * Written by the worker and, on the main thread, by the final task and the next-button
     * handler; posted tasks read it when they run, so the text can be ahead of the value at
     * posting.
     */
    private volatile int TymczasemProgressStatus = 0;
    /**
     * Set only in onDestroy; checked before each step and by the final task.
     */
    private volatile boolean TymczasemStopped = false;
    private Handler TymczasemHandler = new Handler();

    public static final String PREFS_NAME = "gdpr_preferences";

    /**
     * Sends the choice to the StartApp SDK, then marks the dialog as shown whatever the choice,
     * writing synchronously with commit.
     */
    private void writePersonalizedAdsConsent(boolean consent) {
        StartAppSDK.setUserConsent(TymczasemActivity.this,
                "pas",
                System.currentTimeMillis(),
                consent);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        settings.edit().putBoolean(SHARED_PREFS_GDPR_SHOWN, true).commit();
    }

    private static final String SHARED_PREFS_GDPR_SHOWN = "gdpr_dialog_was_shown";

    /**
     * OK records true and Cancel records false, each running the callback first; cancelling by
     * back or outside touch records false only when a callback exists, and the menu passes null.
     */
    private void showGdprDialog(final Runnable callback) {

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayoutView = inflater.inflate(R.layout.dialog_gdpr, null);

        final Dialog dialog = new Dialog(TymczasemActivity.this, android.R.style.Theme_Light_NoTitleBar);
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
     * StartAppAd gets the back event before the default handling.
     */
    @Override
    public void onBackPressed() {
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tymczasem);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TymczasemProgressBar = findViewById(R.id.TymczasemProgrBar);
        NazajutrzButton = findViewById(R.id.btnNazajutrz);
        // Hidden until the final posted task of a run shows it.
        NazajutrzButton.setVisibility(View.INVISIBLE);
        TymczasemButton = findViewById(R.id.btnTymczasem);
        TymczasemProgressTextView = findViewById(R.id.txtVwPosiadamProgr);

        // Created once per onCreate; each start tap runs it on a new thread, and the disabled
        // start button keeps two runs from overlapping.
        final Runnable runnable_Tymczasem = new Runnable() {
            public void run() {

                SystemClock.sleep(661);

                while (TymczasemProgressStatus < 100 && !TymczasemStopped) {
                    TymczasemProgressStatus += 1;
                    Random randomTymczasemRGenerator = new Random();
                    // nextInt(331) + 9 gives 9 to 339 ms a step, about 0.9 to 34 seconds for the
                    // 100 steps.
                    int randomTymczasemStep = randomTymczasemRGenerator.nextInt(331) + 9;
                    SystemClock.sleep(randomTymczasemStep);
                    TymczasemHandler.post(new Runnable() {
                        public void run() {
                            TymczasemProgressTextView.setText(TymczasemProgressStatus + getString(R.string.dwnposiadamstr1));
                            TymczasemProgressBar.setProgress(TymczasemProgressStatus);
                        }
                    });
                }


                TymczasemHandler.post(new Runnable() {
                    public void run() {
                        TymczasemProgressTextView.setText(getString(R.string.dwnposiadamstr2));
                    }
                });
                // Reset so the next loop starts from 0; otherwise its condition would fail at
                // once.
                TymczasemProgressStatus = 0;

                SystemClock.sleep(861);

                while (TymczasemProgressStatus < 100 && !TymczasemStopped) {
                    TymczasemProgressStatus += 1;
                    Random randomTymczasemRGenerator = new Random();
                    // Second phase: 9 to 183 ms a step.
                    int randomTymczasemStep = randomTymczasemRGenerator.nextInt(175) + 9;
                    SystemClock.sleep(randomTymczasemStep);
                    TymczasemHandler.post(new Runnable() {
                        public void run() {
                            TymczasemProgressTextView.setText(TymczasemProgressStatus + getString(R.string.dwnposiadamstr3));
                            TymczasemProgressBar.setProgress(TymczasemProgressStatus);
                        }
                    });
                }


                TymczasemHandler.post(new Runnable() {
                    public void run() {
                        TymczasemProgressTextView.setText(getString(R.string.dwnposiadamstr4));
                    }
                });
                TymczasemProgressStatus = 0;

                SystemClock.sleep(739);

                while (TymczasemProgressStatus < 100 && !TymczasemStopped) {
                    Random randomTymczasemRGenerator = new Random();
                    TymczasemProgressStatus += 1;
                    // Third phase: 6 to 157 ms a step.
                    int randomTymczasemStep = randomTymczasemRGenerator.nextInt(152) + 6;
                    SystemClock.sleep(randomTymczasemStep);
                    TymczasemHandler.post(new Runnable() {
                        public void run() {
                            TymczasemProgressTextView.setText(TymczasemProgressStatus + getString(R.string.dwnposiadamstr5));
                            TymczasemProgressBar.setProgress(TymczasemProgressStatus);
                        }
                    });
                }


                TymczasemHandler.post(new Runnable() {
                    public void run() {
                        // After onDestroy the views are left alone.
                        if (TymczasemStopped) {
                            return;
                        }
                        NazajutrzButton.setVisibility(View.VISIBLE);
                        // The third phase leaves the counter at 100; resetting it here lets the
                        // first loop of the next run execute.
                        TymczasemProgressStatus = 0;
                        TymczasemProgressTextView.setText(getString(R.string.dwnposiadamstr6));
                    }
                });

            }
        };


        NazajutrzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the finished run's display and re-enables the start button so a new run
                // can begin on return, then opens NazajutrzActivity.
                TymczasemProgressTextView.setText("");
                TymczasemProgressStatus = 0;
                TymczasemProgressBar.setVisibility(View.INVISIBLE);
                NazajutrzButton.setVisibility(View.INVISIBLE);
                TymczasemButton.setEnabled(true);
                Intent intentTym = new Intent(TymczasemActivity.this, NazajutrzActivity.class);
                startActivity(intentTym);

            }
        });


        TymczasemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until NazajutrzButton is tapped, so no second thread starts over
                // a running one.
                TymczasemButton.setEnabled(false);
                TymczasemProgressBar.setVisibility(View.VISIBLE);
                NazajutrzButton.setVisibility(View.INVISIBLE);
                new Thread(runnable_Tymczasem).start();

            }
        });


        // Rate dialog styled from color resources, with five stars preselected and the launcher
        // icon; it is built and shown each time onCreate runs.
        RateMeDialog.Builder builder = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                .setRateButtonTextColor(getResources().getColor(R.color.dlg_posiadam_txt_foreground))
                .setHeaderBackgroundColor(getResources().getColor(R.color.dlg_posiadam_primary))
                .setBodyBackgroundColor(getResources().getColor(R.color.dlg_posiadam_primary_light))
                .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.dlg_posiadam_btn_primary))
                .setRateButtonBackgroundColor(getResources().getColor(R.color.dlg_posiadam_btn_primary))
                .setBodyTextColor(getResources().getColor(R.color.dlg_posiadam_txt_foreground))
                .setDefaultNumberOfStars(5)
                .setIconCloseColorFilter(getResources().getColor(R.color.dlg_posiadam_primary_light))
                .showAppIcon(R.mipmap.ic_launcher);

        RateMeDialog dialog = builder.build();
        dialog.show(getFragmentManager(), "custom-dialog");

    }

    @Override
    protected void onDestroy() {
        // Set before super; the worker skips later loops but still sleeps through its remaining
        // fixed pauses.
        TymczasemStopped = true;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * About is handled before the switch, and persads shows the consent dialog without a callback.
     * Exceptions from opening links are ignored, and every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Uri uTymczasem;
        int idTym = item.getItemId();

        if (idTym == R.id.action_aboutapp) {
            uTymczasem = Uri.parse(getString(R.string.abotposiadamlnk));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uTymczasem));
            } catch (Exception e) {
            }
            return true;
        }

        switch (idTym) {
            case R.id.action_persads:
                try {
                    showGdprDialog(null);
                } catch (Exception e) {
                }
                break;
            case R.id.action_privacypolicy:
                uTymczasem = Uri.parse(getString(R.string.policposiadamlnk));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uTymczasem));
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return true;
    }


}
