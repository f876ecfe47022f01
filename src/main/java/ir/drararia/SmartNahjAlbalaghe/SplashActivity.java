/*
 * Splash screen shown before the main menu. It plays a zoom animation and makes sure the read and
 * write storage permissions are granted, using the audio-media read permission from Android 13. It
 * then writes a device and network summary into G, loads settings, and starts a background task
 * that may play a sound clip. After a delay it opens MenuActivity and finishes. The same sequence
 * runs from onCreate when permissions are already held, and from onRequestPermissionsResult when
 * they are granted; a refusal shows a message and finishes instead. The back key is ignored
 * throughout.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.common.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SplashActivity extends Activity {
    /**
     * Static, and overwritten in onCreate from the PlaySplash preference before either delayed
     * hand-off uses it.
     */
    private static int splashDelay = 500;
    LinearLayout rightPanel;
    LinearLayout leftPanel;
    LinearLayout upPanel;
    LinearLayout bottomPanel;
    LinearLayout mainPanel;
    int permissionRequestCode = 1;
    /**
     * From Android 13 (TIRAMISU) the audio-media read permission replaces READ_EXTERNAL_STORAGE;
     * the write permission is requested on every version.
     */
    String[] permissions = {(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    SharedPreferences prefs = null;
    private String prefsName = "";
    private FirebaseAnalytics analytics;

    /**
     * From API 23 it returns ANDROID_ID. Below that it prefers the telephony device ID and falls
     * back to ANDROID_ID when that ID is null or empty.
     */
    public static String getDeviceIdentifier() {
        TelephonyManager tm = (TelephonyManager) G.appContext.getSystemService(TELEPHONY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.Secure.getString(G.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        else if (tm.getDeviceId() != null && !tm.getDeviceId().equals(""))
            return tm.getDeviceId();
        else
            return Settings.Secure.getString(G.appContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Returns false at the first permission not granted. A null context or a null or empty array
     * gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds an ampersand-separated record in G.tertiaryText. It holds the device identifier (also
     * kept in G.fallbackText), G.secondaryText, network roaming, extra info, state, subtype and
     * reason, then build and kernel fields, the operator name, dash placeholders and ANDROID_ID.
     * Without an active network every network field reads "null". Any exception is caught, and
     * G.tertiaryText is then not assigned.
     */
    public static void reportNetworkInfo() {
        String state = "null";
        String subscriberID = "";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) G.appContext.getSystemService(Context.TELEPHONY_SERVICE);

            subscriberID = getDeviceIdentifier();

            G.fallbackText = subscriberID;

            ConnectivityManager cm = (ConnectivityManager) G.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                // Maps the state to its name. state stays "null" when there is no active network.
                switch (info.getState()) {
                    case CONNECTED:
                        state = "CONNECTED";
                        break;
                    case CONNECTING:
                        state = "CONNECTING";
                        break;
                    case DISCONNECTED:
                        state = "DISCONNECTED";
                        break;
                    case DISCONNECTING:
                        state = "DISCONNECTING";
                        break;
                    case SUSPENDED:
                        state = "SUSPENDED";
                        break;
                    case UNKNOWN:
                        state = "UNKNOWN";
                        break;
                    default:
                        state = "Unknown State";
                }
            }
            G.tertiaryText = G.fallbackText + "&" + G.secondaryText + "&" + (info == null ? "null" : (info.isRoaming() ? "true" : "false")) + "&" + (info == null ? "null" : info.getExtraInfo()) + "&" + state
                    + "&" + (info == null ? "null" : info.getSubtypeName()) + "&" + (info == null ? "null" : info.getReason()) + "&" + "froyo" + "&" + Build.VERSION.CODENAME + "&" + Build.VERSION.INCREMENTAL +
                    "&" + Build.VERSION.SDK + "&" + Build.VERSION.RELEASE + "&" + Build.PRODUCT + "&" + Build.MODEL + "&" + System.getProperty("os.version") + "&-&" + mTelephonyManager.getNetworkOperatorName() + "&-&-&-" + "&" + android.provider.Settings.Secure.getString(G.appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Back is ignored so the splash cannot be left before it hands over to the menu.
     */
    @Override
    public void onBackPressed() {
        //intentionally blocked
        return;

    }

    /**
     * Resets each background to 0 first, as in MenuActivity, so each drawable is loaded again. The
     * bottom panel here uses bg8_1.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rightPanel.setBackgroundResource(0);
        rightPanel.setBackgroundResource(R.drawable.bg6_6);
        leftPanel.setBackgroundResource(0);
        leftPanel.setBackgroundResource(R.drawable.bg4_4);
        upPanel.setBackgroundResource(0);
        upPanel.setBackgroundResource(R.drawable.bg2_2);
        bottomPanel.setBackgroundResource(0);
        bottomPanel.setBackgroundResource(R.drawable.bg8_1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        if (G.fullscreen) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.splash);

        rightPanel = (LinearLayout) findViewById(R.id.panRight);
        leftPanel = (LinearLayout) findViewById(R.id.panLeft);
        upPanel = (LinearLayout) findViewById(R.id.panUp);
        bottomPanel = (LinearLayout) findViewById(R.id.panBottom);

        mainPanel = (LinearLayout) findViewById(R.id.pan_main);

        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        prefsName = this.getClass().getName();

        TextView txtVersionName = (TextView) findViewById(R.id.txtVersionName);
        txtVersionName.setText(getString(R.string.نسخه) + " " + G.versionName);

        AppUtils.applyTypeface(this, findViewById(android.R.id.content), G.defaultFont);
        // If the media stream is at 0, it is raised to 1 so the splash clip can be heard; flag 0
        // shows no volume UI.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // With PlaySplash on, the splash waits 5000 ms; otherwise it waits 2000 ms.
        splashDelay = G.prefs.getBoolean("PlaySplash", false) ? 5000 : 2000;

        ImageView imgTitle = (ImageView) findViewById(R.id.imgTitle);
        imgTitle.setImageResource(R.drawable.title);
        ImageView imgMafatih = (ImageView) findViewById(R.id.imgMafatih);
        Animation animation = AnimationUtils.loadAnimation(G.appContext, R.anim.zoomin);
        imgMafatih.startAnimation(animation);

        // Without the permissions, startup waits for onRequestPermissionsResult; with them, the
        // same steps run here at once.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            reportNetworkInfo();
            G.loadSettings(SplashActivity.this);
            // The preload task runs alongside the delayed hand-off and does not hold back the
            // menu.
            new PreloadTask().execute("");
            // The Handler is created on the main thread and posts the menu launch after
            // splashDelay. finish takes the splash off the back stack.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
                    startActivity(intent);

                    // close this activity
                    overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                    finish();
                }
            }, splashDelay);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays and is taken as a refusal.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // Only grantResults[0], the read or audio permission, decides between finishing and
            // continuing.
            AppUtils.showMessageDialogAndFinish(this, getString(R.string.تایید_دسترسی), true);
        } else {
            reportNetworkInfo();
            G.loadSettings(SplashActivity.this);
            new PreloadTask().execute("");
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
                    startActivity(intent);

                    // close this activity
                    overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                    finish();
                }
            }, splashDelay);

        }

    }

    /**
     * Background task that creates the splash clip and starts it only when PlaySplash is set. It
     * then waits and releases the player. It returns a fixed string, and onPostExecute does
     * nothing with it.
     */
    private class PreloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            MediaPlayer zekrFile = MediaPlayer.create(getApplicationContext(), R.raw.zekr);
            if (G.prefs.getBoolean("PlaySplash", false))
                zekrFile.start();
            // Ten 1000 ms sleeps make about 10 s, longer than the 5 s splash delay, so the clip
            // can keep playing after the menu opens. An interrupted sleep is logged, and counting
            // goes on.
            int counter = 0;
            while (counter < 10) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                counter++;
            }
            // The wait above keeps the player while the clip plays; then it is released. create
            // gives null when the clip cannot be opened.
            if (zekrFile != null)
                zekrFile.release();

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
