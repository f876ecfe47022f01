/*
 * Shows the main index screen. Eight tiles open DoaListActivity with a menu id, and two text links
 * reopen PageActivity at the saved bookmark or at the last-read position. onCreate loads settings,
 * wires the listeners and sizes a spacer view for the current orientation. onConfigurationChanged
 * resizes that spacer again and reloads the border panel backgrounds. The activity registers
 * itself in G between onStart and onDestroy, and the menu key opens the settings screen.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import ir.drararia.SmartNahjAlbalaghe.setting.SettingActivity;

import app.common.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FehrestActivity extends Activity {

    /**
     * This spacer's layout weight is set by applyOrientationWeights; if it is null, that method
     * does nothing.
     */
    TextView spaceDownText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (G.fullscreen) {
            // Full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Placed after requestWindowFeature, which the platform accepts only before content is
        // set.
        setContentView(R.layout.fehrest_activity);

        rightPanel = (LinearLayout) findViewById(R.id.panRight);
        leftPanel = (LinearLayout) findViewById(R.id.panLeft);
        upPanel = (LinearLayout) findViewById(R.id.panUp);
        bottomPanel = (LinearLayout) findViewById(R.id.panBottom);
        spaceDownText = (TextView) findViewById(R.id.txtSpaceDown);
        // Reads stored preferences into G; if no writable storage folder exists, G shows an error
        // and skips the remaining settings.
        G.loadSettings(this);

        AppUtils.applyTypeface(this, findViewById(android.R.id.content), G.defaultFont);
        // One listener serves all the tiles. Each tile carries its menu id as an Integer tag,
        // which is unboxed here and passed as the MenuID extra that DoaListActivity reads.
        final OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent doaList = new Intent(FehrestActivity.this, DoaListActivity.class);
                doaList.putExtra("MenuID", (int) v.getTag());
                startActivity(doaList);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        };

        // A bare Configuration holding only the current orientation lets applyOrientationWeights
        // be reused at startup, before any real configuration change arrives.
        final Configuration config = new Configuration();
        config.orientation= AppUtils.getScreenOrientation(this);
        applyOrientationWeights(config);
        
        LinearLayout m1 = (LinearLayout) findViewById(R.id.m1);
        LinearLayout m2 = (LinearLayout) findViewById(R.id.m2);
        LinearLayout m3 = (LinearLayout) findViewById(R.id.m3);
        LinearLayout m4 = (LinearLayout) findViewById(R.id.m4);
        LinearLayout m5 = (LinearLayout) findViewById(R.id.m5);
        LinearLayout m6 = (LinearLayout) findViewById(R.id.m6);
        LinearLayout m7 = (LinearLayout) findViewById(R.id.m7);
        LinearLayout m8 = (LinearLayout) findViewById(R.id.m8);
        LinearLayout m9 = (LinearLayout) findViewById(R.id.m9);
        // The tiles come in pairs that share an id: m1 and m2 open menu 1, m3 and m4 menu 2, m5
        // and m6 menu 3, and m7 and m8 menu 4.
        m1.setOnClickListener(l);
        m1.setTag(1);
        m2.setOnClickListener(l);
        m2.setTag(1);
        m3.setOnClickListener(l);
        m3.setTag(2);
        m4.setOnClickListener(l);
        m4.setTag(2);
        m5.setOnClickListener(l);
        m5.setTag(3);
        m6.setOnClickListener(l);
        m6.setTag(3);
        m7.setOnClickListener(l);
        m7.setTag(4);
        m8.setOnClickListener(l);
        m8.setTag(4);

        final TextView txtBookmark = (TextView) findViewById(R.id.txtBookmark);
        txtBookmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same keys G.loadSettings reads into its bookmark fields. A doa id
                // of 0, the default when nothing is stored, counts as no bookmark.
                int LastBookmarkDoa = G.prefs.getInt("BookMarkDoa", 0);
                int LastBookmarkPage = G.prefs.getInt("BookMarkPage", 0);
                int LastBookmarkRow = G.prefs.getInt("BookMarkRow", 0);
                if (LastBookmarkDoa > 0) {
                    // Row, Page and Doa carry the position to restore; Select and PlayLoad are
                    // passed as fixed values.
                    Intent pageAct = new Intent(FehrestActivity.this, PageActivity.class);
                    pageAct.putExtra("Row", LastBookmarkRow);
                    pageAct.putExtra("Page", LastBookmarkPage);
                    pageAct.putExtra("Doa", LastBookmarkDoa);
                    pageAct.putExtra("Select", 1);
                    pageAct.putExtra("PlayLoad", false);
                    startActivity(pageAct);
                    overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                } else {
                    // With no stored bookmark, only a message dialog is shown and no activity
                    // starts.
                    AppUtils.showMessageDialog(FehrestActivity.this, getString(R.string.نشانه_ثبت_نشده));
                }
            }
        });

        final TextView txtLastRead = (TextView) findViewById(R.id.txtLastRead);
        txtLastRead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same flow as the bookmark link, but uses the last-read keys that
                // G.loadSettings also loads into its current fields.
                int LastReadDoa = G.prefs.getInt("CurrentDoa", 0);
                int LastReadPage = G.prefs.getInt("CurrentPage", 0);
                int LastReadRow = G.prefs.getInt("CurrentRow", 0);
                if (LastReadDoa > 0) {
                    Intent pageAct = new Intent(FehrestActivity.this, PageActivity.class);
                    pageAct.putExtra("Row", LastReadRow);
                    pageAct.putExtra("Page", LastReadPage);
                    pageAct.putExtra("Doa", LastReadDoa);
                    pageAct.putExtra("Select", 1);
                    pageAct.putExtra("PlayLoad", false);
                    startActivity(pageAct);
                    overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                } else {
                    AppUtils.showMessageDialog(FehrestActivity.this, getString(R.string.عدم_وجود_آخرین_مطالعه));
                }
            }
        });

    }

    /**
     * Apply orientation-dependent layout weight values based on the given config.
     *
     * @param config the configuration used to determine orientation.
     */
    public void applyOrientationWeights(Configuration config) {
        // Builds new LinearLayout params from the spacer's current ones, so width and height carry
        // over and only the weight changes. Portrait and every other orientation get different
        // weights.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(spaceDownText==null)
                return;

            LayoutParams params = new LayoutParams(spaceDownText.getLayoutParams());
            params.weight = (spaceDownText==(spaceDownText)? 66 : 36);

            spaceDownText.setLayoutParams(params);
        } else {
            if(spaceDownText==null)
                return;
            LayoutParams params = new LayoutParams(spaceDownText.getLayoutParams());
            params.weight = (spaceDownText==(spaceDownText)? 115 : 33);

            spaceDownText.setLayoutParams(params);
        }
    }

    /**
     * These border panels are kept as fields only for onConfigurationChanged.
     */
    LinearLayout rightPanel;
    LinearLayout leftPanel;
    LinearLayout upPanel;
    LinearLayout bottomPanel;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump lets the font interceptor from G.onCreate style this screen's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads shared settings whenever a screen started for a result returns.
        G.loadSettings(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the spacer for the new orientation before the backgrounds are reloaded.
        applyOrientationWeights(newConfig);
        // Clearing to 0 first makes the next call reload the drawable, since setBackgroundResource
        // skips an id that is already set.
        rightPanel.setBackgroundResource(0);
        rightPanel.setBackgroundResource(R.drawable.bg6_6);
        leftPanel.setBackgroundResource(0);
        leftPanel.setBackgroundResource(R.drawable.bg4_4);
        upPanel.setBackgroundResource(0);
        upPanel.setBackgroundResource(R.drawable.bg2_2);
        bottomPanel.setBackgroundResource(0);
        bottomPanel.setBackgroundResource(R.drawable.bg8);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Drops the reference set in onStart so that finishAllActivities will not act on a
        // destroyed activity.
        G.fehrestActivity = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_MENU:
                // The menu key opens SettingActivity with a push-down transition and consumes the
                // event.
                Intent settingAct = new Intent(FehrestActivity.this, SettingActivity.class);
                startActivity(settingAct);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this instance so G.finishAllActivities can close it.
        G.fehrestActivity = this;
    }

}
