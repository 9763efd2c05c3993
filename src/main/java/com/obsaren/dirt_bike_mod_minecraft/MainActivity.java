/*
 * Shows a grid of items in an ad-supported screen and, on start, asks a remote endpoint for a mode
 * number plus text and link values that decide what happens after the ad consent step. onCreate
 * starts the ad SDK and then checks for a network. With a network, the SendDeviceData worker
 * thread sends the device's country, screen size and language, reads the reply and posts it as a
 * Message to PosiadamHandler. Without one, a dialog appears whose only button closes the activity.
 * The handler stores the reply in fields and runs the consent flow. Afterwards it shows the splash
 * ad, enables interstitials, reveals the grid after a delay and, by mode, opens a link, shows a
 * dialog or fills the public static install fields.
 */
package com.obsaren.dirt_bike_mod_minecraft;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled by PosiadamHandler from the server reply on the main thread, then read later by the
     * Runnables below, so they hold null until the first message is handled.
     */
    String PosiadamGdprCode, DialogPosiadamTitle, DialogPosiadamText, DirectPosiadamLink, DialogPosiadamLink;
    /**
     * PosiadamInstallMode is reset to 0 in onCreate and set to 5 by modes 5 and 25 or to 6 by
     * modes 6 and 26; PosiadamTryNum is set to 2 in onCreate.
     */
    public static int PosiadamTryNum, PosiadamInstallMode;
    /**
     * Default to string resources and an empty link in onCreate, and take the server's title, text
     * and dialog link when an install mode is chosen.
     */
    public static String PosiadamInstallMessage, PosiadamInstallButtonText, PosiadamInstallLink;
    /**
     * Once this flag is true in the PREFS_NAME file, setupStartAppSdkAccordingToConsent skips the
     * consent dialog on every later launch.
     */
    private static final String SHARED_PREFS_GDPR_SHOWN = "gdpr_dialog_was_shown";
    public static final String PREFS_NAME = "gdpr_preferences";
    /**
     * Volatile because the worker thread polls this field until the main thread assigns it in
     * onCreate, and it must see that write.
     */
    volatile Handler PosiadamHandler;
    /**
     * The locale's country is looked up in this list; a match gives the GDPR code the prefix "1:",
     * any other country "0:".
     */
    String[] gdprCountries = {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "GI", "AX", "PM", "GL", "BL", "SX",
            "AW", "CW", "WF", "PF", "NC", "TF", "AI", "BM", "IO", "VG", "KY", "FK", "MS", "PN", "SH", "GS", "TC", "IS",
            "LI", "NO", "EU", "AD", "MC", "SM", "VA", "JE", "GG", "GF", "GP", "MQ", "ME", "YT", "RE", "MF"};

    /**
     * Opens DirectPosiadamLink in whatever app handles ACTION_VIEW; any exception from parsing or
     * starting the intent is swallowed so a bad link cannot crash the screen.
     */
    final Runnable OpenDirectPosiadamLink = new Runnable() {
        public void run() {
            try {
                Uri uri = Uri.parse(DirectPosiadamLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Non-cancelable info dialog built from the server title and text, with the Material alert
     * theme on API 21 and up; only its OK button opens DialogPosiadamLink.
     */
    final Runnable ShowPosiadamDialog = new Runnable() {
        public void run() {
            try {
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert) :
                        new AlertDialog.Builder(MainActivity.this))
                        .setTitle(DialogPosiadamTitle)
                        .setMessage(DialogPosiadamText)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse(DialogPosiadamLink);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(intent);
                                } catch (Exception ignored) {
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Non-cancelable, so back cannot dismiss it; OK calls finish(), so without a network the user
     * can only leave the activity.
     */
    final Runnable ShowPosiadamNoInternetDialog = new Runnable() {
        public void run() {
            try {
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert) :
                        new AlertDialog.Builder(MainActivity.this))
                        .setTitle(getString(R.string.noinetposiadamtitle))
                        .setMessage(getString(R.string.noinetposiadamtext))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Touches views, so it must run on the main thread; it is posted through a Handler once the
     * consent flow has finished.
     */
    final Runnable ShowPosiadamAllElements = new Runnable() {
        public void run() {
            GridView gridViewPosiadamMain = findViewById(R.id.grdViewPosiadamMain);
            gridViewPosiadamMain.setAdapter(new PosiadamImgAdapter(MainActivity.this));
            gridViewPosiadamMain.setOnItemClickListener(GridViewOnItemClickListener);
            gridViewPosiadamMain.setVisibility(View.VISIBLE);
        }
    };

    private AdapterView.OnItemClickListener GridViewOnItemClickListener
            = new AdapterView.OnItemClickListener() {
        // Passes the tapped position as a String extra, e.g. tapping the third cell sends "2"
        // under "Posiadampos".
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            Intent intent = new Intent(MainActivity.this, WarsztatyActivity.class);
            intent.putExtra("Posiadampos", String.valueOf(position));
            startActivity(intent);
        }
    };

    // Writes the user's personalized ads consent choice to the SDK.
    private void writePersonalizedAdsConsent(boolean hasUserConsented){
        // Reports the choice to the ad SDK with the consent type "pas" and the current time in
        // milliseconds as the timestamp.
        StartAppSDK.setUserConsent(MainActivity.this,
                "pas",
                System.currentTimeMillis(),
                hasUserConsented);

        SharedPreferences gdprPrefs =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // commit() writes synchronously, so the shown flag is on disk before the dialog is
        // dismissed and the next launch skips the dialog.
        gdprPrefs.edit()
                .putBoolean(SHARED_PREFS_GDPR_SHOWN, true)
                .commit();
    }

    /**
     * Full-screen consent dialog. Each button runs the callback first, then records true or false,
     * then dismisses. When opened from the menu the callback is null, so only the consent is
     * rewritten.
     */
    private void showGdprDialog(final Runnable callback){
        View view = this.getLayoutInflater().inflate(
                R.layout.dialog_gdpr, null);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(view);
        (view.findViewById(R.id.okBtn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.run();
                        }
                        writePersonalizedAdsConsent(true);
                        dialog.dismiss();
                    }
                });
        (view.findViewById(R.id.cancelBtn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.run();
                        }
                        writePersonalizedAdsConsent(false);
                        dialog.dismiss();
                    }
                });
        // Back or outside-touch cancel continues the flow and records refusal only when a callback
        // exists; a cancelled menu-opened dialog writes nothing, so the earlier choice stays.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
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
     * Decides when the callback runs: right away if the dialog was answered before, after the
     * dialog's choice or cancel for a GDPR-country user, and right away for anyone else.
     */
    private void setupStartAppSdkAccordingToConsent(boolean userFromGdprCountry,
                                                    final Runnable callback){
        // Check in the SharedPreferences whether the GDPR dialog was already shown.
        SharedPreferences gdprPrefs =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean gdprDialogWasShown =
                gdprPrefs.getBoolean(SHARED_PREFS_GDPR_SHOWN, false);
        // A stored answer wins over the country, so a user who answered once is never asked again,
        // even if the server later reports a different code.
        if (gdprDialogWasShown){
            callback.run();
        } else {
            if (userFromGdprCountry){
                // If user is from a GDPR country, and he/she wasn't shown the GDPR dialog
                // yet, then show him/her the GDPR dialog and wait for the callback to be called.
                // The callback is invoked either after the user chooses whether to consent,
                // or when the dialog is cancelled.
                showGdprDialog(new Runnable(){
                    @Override
                    public void run() {
                        // Continue the flow when the user makes his choice.
                        callback.run();
                    }
                });
            } else {
                // If user is not from a GDPR country, then there is no need to collect their
                // personalized ads consent choice.
                callback.run();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Lets the ad SDK see the back press first, then the default handling finishes the
        // activity.
        StartAppAd.onBackPressed(MainActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before disableSplash and the later showSplash, since both act on the
        // initialised SDK.
        StartAppSDK.init(this, getString(R.string.startppposiadamcod), true);
        // Turns off the SDK's own splash so the splash appears only after consent, from inside the
        // handler's callback.
        StartAppAd.disableSplash();

        // Runs on a worker thread because Android throws NetworkOnMainThreadException for network
        // I/O on the main thread. The empty defaults mean a failed request still posts non-null
        // strings.
        final Runnable SendDeviceData = new Runnable() {
            public void run() {
                String dialogTitle = "";
                String directLink = "";
                String dialogText = "";
                String dialogLink = "";
                String apiUrl = getString(R.string.mineposiadamurl);
                String appCode = getString(R.string.apposiadamcod);
                String gdprCode;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                String language = Locale.getDefault().getLanguage();

                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                String country;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and up the first locale of the configuration is used; older
                    // versions only offer the single deprecated locale field.
                    country = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    //noinspection deprecation
                    country = getResources().getConfiguration().locale.getCountry();
                }
                // Example: "DE" gives "1:DE", "US" gives "0:US", and an empty country gives "0:".
                if (Arrays.asList(gdprCountries).contains(country)) {
                    gdprCode = "1:" + country;
                } else
                    gdprCode = "0:" + country;

                // Stays 0 when the request fails, returns a non-200 code or sends a non-numeric
                // first line; then no mode branch in the handler fires and only the splash and
                // grid appear.
                int mode = 0;

                HttpURLConnection connection = null;
                try {
                    // Example query: ?i=<appCode>&c=DE&h=1920&l=de&w=1080, with height and width
                    // in pixels from the default display.
                    URL url = new URL(apiUrl + "?i=" + appCode + "&c=" + country + "&h=" + height + "&l=" + language + "&w=" + width);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            // Pre-filled with empty strings so indices the reply does not reach
                            // stay "" rather than null.
                            String[] lines = {"", "", "", "", "", "", "", "", "", "", "", ""};
                            String line;
                            int i = 0;
                            // At most nine reply lines are stored, at indices 0 to 8; later lines
                            // are not kept.
                            while ((line = reader.readLine()) != null & i < 9) {
                                lines[i] = line;
                                i++;
                            }
                            // The first line must be an integer, e.g. "3". Otherwise
                            // NumberFormatException skips the rest of this block, keeping mode 0
                            // and the computed GDPR code.
                            mode = Integer.parseInt(lines[0]);
                            // The second line of the response, when there is one, replaces the locally computed GDPR code.
                            try {
                                if (!lines[1].isEmpty()) {
                                    gdprCode = lines[1];
                                }
                            } catch (Throwable ignored) {
                            }
                            if (mode != 0) {
                                try {
                                    directLink = lines[2];
                                } catch (Throwable ignored) {
                                }
                                try {
                                    dialogTitle = lines[3];
                                } catch (Throwable ignored) {
                                }
                                try {
                                    dialogText = lines[4];
                                } catch (Throwable ignored) {
                                }
                                try {
                                    dialogLink = lines[5];
                                } catch (Throwable ignored) {
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Closes the connection after a completed request; the outer catch closes it
                    // when connecting or reading throws.
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // The handler is assigned on the main thread only after this thread has started,
                // so the worker spins here until it sees the volatile write.
                while (PosiadamHandler == null) {
                }
                // All reply values travel in a Bundle so the handler applies them on the main
                // thread, not on this worker.
                Message msg = PosiadamHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("Posiadamul", directLink);
                bundle.putString("Posiadamdt", dialogTitle);
                bundle.putString("Posiadamgdpco", gdprCode);
                bundle.putString("Posiadamdl", dialogLink);
                bundle.putString("Posiadamdx", dialogText);
                bundle.putInt("Posiadamonmode", mode);
                msg.setData(bundle);
                PosiadamHandler.sendMessage(msg);
            }
        };

        // Without a network connection, show the no-internet dialog instead of the request.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no default network at all; a non-null one does not prove the
        // server is reachable, which the worker's catch blocks cover.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null){
            new Thread(SendDeviceData).start();
        }else{
            ShowPosiadamNoInternetDialog.run();
        }


        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage runs on the UI thread. It cannot run before onCreate returns.
        PosiadamHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                DialogPosiadamTitle = bundle.getString("Posiadamdt");
                DialogPosiadamText = bundle.getString("Posiadamdx");
                PosiadamGdprCode = bundle.getString("Posiadamgdpco");
                DirectPosiadamLink = bundle.getString("Posiadamul");
                DialogPosiadamLink = bundle.getString("Posiadamdl");
                int PosiadamMode = bundle.getInt("Posiadamonmode");
                // Only the first character counts: "1:FR" gives true, while "0:FR" or a server
                // line such as "0" gives false. An empty code would throw here.
                boolean userFromGdprCountry = PosiadamGdprCode.charAt(0) == '1';

                setupStartAppSdkAccordingToConsent(
                        userFromGdprCountry,
                        new Runnable() {
                            @Override
                            public void run() {

                                // The splash uses the saved state, and interstitials then show
                                // automatically with at least 64 seconds between ads.
                                StartAppAd.showSplash(MainActivity.this, savedInstanceState,
                                        new SplashConfig()
                                                .setTheme(SplashConfig.Theme.SKY)
                                );
                                StartAppAd.enableAutoInterstitial();
                                StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences()
                                        .setSecondsBetweenAds(64));
                                // The grid stays hidden until this post fires 3172 ms after the
                                // consent flow completes.
                                new Handler().postDelayed(ShowPosiadamAllElements, 3172);

                                // Mode 2 with a direct link starting with "http" opens that link
                                // 76 ms later.
                                if (PosiadamMode == 2 & DirectPosiadamLink.startsWith("http")) {
                                    new Handler().postDelayed(OpenDirectPosiadamLink, 76);
                                }

                                // Mode 25 needs an http direct link and a dialog link starting
                                // with "mark". It stores the title, text and dialog link as
                                // install values with install mode 5, then opens the direct link.
                                if (PosiadamMode == 25 & DirectPosiadamLink.startsWith("http") & DialogPosiadamLink.startsWith("mark")) {
                                    PosiadamInstallButtonText = DialogPosiadamTitle;
                                    PosiadamInstallMode = 5;
                                    PosiadamInstallMessage = DialogPosiadamText;
                                    PosiadamInstallLink = DialogPosiadamLink;
                                    new Handler().postDelayed(OpenDirectPosiadamLink, 76);
                                }

                                // Mode 5 stores the same install values as mode 25 but opens
                                // nothing.
                                if (PosiadamMode == 5 & DialogPosiadamLink.startsWith("mark")) {
                                    PosiadamInstallButtonText = DialogPosiadamTitle;
                                    PosiadamInstallMode = 5;
                                    PosiadamInstallMessage = DialogPosiadamText;
                                    PosiadamInstallLink = DialogPosiadamLink;
                                }

                                // Mode 6 needs a dialog link starting with "http" and stores the
                                // install values with install mode 6.
                                if (PosiadamMode == 6 & DialogPosiadamLink.startsWith("http")) {
                                    PosiadamInstallButtonText = DialogPosiadamTitle;
                                    PosiadamInstallMode = 6;
                                    PosiadamInstallMessage = DialogPosiadamText;
                                    PosiadamInstallLink = DialogPosiadamLink;
                                }

                                // Mode 3 with a "mark" dialog link shows ShowPosiadamDialog after
                                // 229 ms, whose OK button opens that link.
                                if (PosiadamMode == 3 & DialogPosiadamLink.startsWith("mark")) {
                                    new Handler().postDelayed(ShowPosiadamDialog, 229);
                                }

                                // Mode 26 needs both links to start with "http". It stores install
                                // mode 6 like mode 6 and also opens the direct link. The mode
                                // values are distinct, so at most one of these branches fires per
                                // reply.
                                if (DirectPosiadamLink.startsWith("http") & PosiadamMode == 26 & DialogPosiadamLink.startsWith("http")) {
                                    PosiadamInstallButtonText = DialogPosiadamTitle;
                                    PosiadamInstallMode = 6;
                                    PosiadamInstallMessage = DialogPosiadamText;
                                    PosiadamInstallLink = DialogPosiadamLink;
                                    new Handler().postDelayed(OpenDirectPosiadamLink, 76);
                                }

                            }
                        }
                );
            }
        };

        // Set after the worker starts, but before the grid is shown, because
        // ShowPosiadamAllElements only runs after onCreate returns and the message is handled.
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // These defaults cannot overwrite server values, because the handler's message is only
        // processed after onCreate has returned.
        PosiadamInstallButtonText = getString(R.string.srchposiadamgbck);
        PosiadamTryNum = 2;
        PosiadamInstallMessage = getString(R.string.srchposiadamerro);
        PosiadamInstallMode = 0;
        PosiadamInstallLink = "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Opens the about link from resources; a missing handler app or any other exception is
            // swallowed.
            case R.id.action_aboutapp:
                Uri uri = Uri.parse(getString(R.string.abotposiadamlnk));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ignored) {
                }
                break;
            // Same pattern for the privacy policy link.
            case R.id.action_privacypolicy:
                Uri uri2 = Uri.parse(getString(R.string.policposiadamlnk));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri2));
                } catch (Exception ignored) {
                }
                break;
            case R.id.action_persads:
                try {
                    // Null callback lets the user change consent at any time without rerunning the
                    // splash and mode handling.
                    showGdprDialog(null);
                } catch (Exception ignored) {
                }
                break;
        }

        // Reports every item as handled, including ones no case matches.
        return true;
    }

}
