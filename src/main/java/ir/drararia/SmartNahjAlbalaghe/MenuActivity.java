/*
 * Main menu screen. onCreate loads the shared settings from G and builds a font-choice dialog that
 * appears once and a reusable exit dialog. It wires each menu panel to open its screen, then
 * checks whether to ask for all-files storage access. G.smartNahjEnabled decides which of the two
 * product panels is visible; this is set in onCreate and refreshed in onActivityResult when the
 * settings or product screens return. The back key opens the exit dialog instead of leaving, and
 * the menu key opens settings. Every preference here goes through the shared G.prefs, so its keys
 * are shared with other screens.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.drararia.SmartNahjAlbalaghe.download.DownloadActivity;
import ir.drararia.SmartNahjAlbalaghe.search.SearchActivity;
import ir.drararia.SmartNahjAlbalaghe.setting.SettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import app.common.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MenuActivity extends Activity {
    LinearLayout fehrestPanel;
    LinearLayout doaPanel;
    LinearLayout downloadPanel;
    LinearLayout searchPanel;
    LinearLayout mahsulatPanel;
    LinearLayout supportPanel;
    LinearLayout secondMahsulatPanel;
    LinearLayout settingPanel;
    ImageView hamrahImage;
    private LinearLayout rightPanel;
    private LinearLayout leftPanel;
    private LinearLayout upPanel;
    private LinearLayout bottomPanel;
    private Dialog fontDialog;
    private Dialog closeDialog;

    /**
     * Stores the inverse of the checkbox: ticking "don't ask" writes false under
     * ALL_FILES_ACCESS_DIALOG, which showAllFilesAccessDialog reads as "stop showing
     * automatically". Unticking writes true again.
     */
    private static void saveAllFilesDialogPref(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putBoolean("ALL_FILES_ACCESS_DIALOG", !isChecked);
        editor.apply();
    }

    /**
     * Dismisses the dialog first, then opens the system screen where the user grants all-files
     * access. That settings action is defined from Android 11 (API 30).
     */
    private static void openAllFilesAccessSettings(Dialog dialog, Activity activity, View v) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        activity.startActivity(intent);
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds and shows a new yes/no dialog on each call; nothing is kept in fields. With manual
     * false it obeys the stored preference, which defaults to true, so it keeps appearing until
     * "don't ask" is ticked. With manual true it shows regardless of that preference.
     */
    public static void showAllFilesAccessDialog(Activity activity, boolean manual) {
        boolean showDialog = G.prefs.getBoolean("ALL_FILES_ACCESS_DIALOG", true);
        if (!manual && !showDialog)
            return;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow can return null; the guard skips only the transparent background, and the
        // dialog is still shown.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_yesno_dialog);
        LinearLayout dontAsk = (LinearLayout) dialog.findViewById(R.id.pDontAsk);
        // The shared yes/no layout is reused, and its don't-ask row is made visible here so this
        // dialog lets the user opt out.
        dontAsk.setVisibility(View.VISIBLE);
        CheckBox chkDontAsk = (CheckBox) dialog.findViewById(R.id.chkDontAsk);
        chkDontAsk.setOnCheckedChangeListener((buttonView, isChecked) -> saveAllFilesDialogPref(buttonView, isChecked));
        TextView txtDetail = (TextView) dialog.findViewById(R.id.txtDetailText);
        txtDetail.setText(activity.getString(R.string.grant_all_files_permission));
        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(v -> openAllFilesAccessSettings(dialog, activity, v));
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> dismissDialog(dialog, view));

        dialog.show();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Runs when a screen started with request code 1 returns, which means settings or a product
     * screen. The request and result codes are not checked. Settings are reloaded so that a change
     * to smartNahjEnabled swaps the visible product panel: m6 when the flag is off, m7 when it is
     * on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        G.loadSettings(MenuActivity.this);
        if (G.smartNahjEnabled) {
            mahsulatPanel.setVisibility(View.GONE);
            secondMahsulatPanel.setVisibility(View.VISIBLE);
        } else {
            mahsulatPanel.setVisibility(View.VISIBLE);
            secondMahsulatPanel.setVisibility(View.GONE);
        }
    }

    /**
     * View.setBackgroundResource does nothing when given the id it already holds. Clearing to 0
     * first makes each panel load its drawable again for the new configuration.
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
        bottomPanel.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings must be loaded before the fullscreen flag, the fonts and smartNahjEnabled are
        // read below.
        G.loadSettings(this);

        if (G.fullscreen) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.menu_activity);

        // The font dialog cannot be cancelled, so it closes only through one of its two buttons,
        // and each button stores a choice.
        fontDialog = new Dialog(MenuActivity.this);
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontDialog.setCancelable(false);
        fontDialog.setContentView(R.layout.default_font_dialog);

        LinearLayout dialogLayout = fontDialog.findViewById(R.id.default_font_dialog_layout);
        AppUtils.applyTypeface(G.appContext, dialogLayout, G.defaultFont);

        Button btnNirizi = fontDialog.findViewById(R.id.btnNirizi);
        btnNirizi.setTypeface(G.arabicFont);
        btnNirizi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Nirizi choice stores 0 for both font keys; the Yekan button below stores
                // fontMenuID 1 and FontNameID 5. apply writes in the background, and other screens
                // read these keys.
                SharedPreferences.Editor ed = G.prefs.edit();
                ed.putInt("fontMenuID", 0);
                ed.putInt("FontNameID", 0);
                ed.apply();
                fontDialog.dismiss();
            }
        });

        Button btnYekan = fontDialog.findViewById(R.id.btnYekan);
        btnYekan.setTypeface(G.defaultFont);
        btnYekan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor ed = G.prefs.edit();
                ed.putInt("fontMenuID", 1);
                ed.putInt("FontNameID", 5);
                ed.apply();
                fontDialog.dismiss();
            }
        });

        // A missing DEFAULT_FONT_SELECT reads as 0, meaning the dialog has never been shown. The
        // flag is set to 1 straight after show, so the dialog does not return on later launches
        // even if no button is pressed. commit writes synchronously.
        int fontDialogShown = G.prefs.getInt("DEFAULT_FONT_SELECT", 0);
        if (fontDialogShown == 0) {
            fontDialog.show();
            SharedPreferences.Editor editor = G.prefs.edit();
            editor.putInt("DEFAULT_FONT_SELECT", 1);
            editor.commit();
        }

        fehrestPanel = (LinearLayout) findViewById(R.id.m1);
        rightPanel = (LinearLayout) findViewById(R.id.panRight);
        leftPanel = (LinearLayout) findViewById(R.id.panLeft);
        upPanel = (LinearLayout) findViewById(R.id.panUp);
        bottomPanel = (LinearLayout) findViewById(R.id.panBottom);
        // Each panel opens its screen with a fade. Only settings and the two product panels use
        // startActivityForResult, which is what lets onActivityResult refresh the product panels.
        fehrestPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, FehrestActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        doaPanel = (LinearLayout) findViewById(R.id.m2);
        doaPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, DoaListActivity.class);
                intent.putExtra("MenuID", -100);
                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        searchPanel = (LinearLayout) findViewById(R.id.m3);
        searchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        downloadPanel = (LinearLayout) findViewById(R.id.m4);
        downloadPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, DownloadActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        settingPanel = (LinearLayout) findViewById(R.id.m5);
        settingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, SettingActivity.class);
                // Settings slides in with push-down animations instead of the fade used by the
                // other panels.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        // m6 and m7 open the same MahsulatActivity; only one of them is visible at a time,
        // according to smartNahjEnabled.
        mahsulatPanel = (LinearLayout) findViewById(R.id.m6);
        mahsulatPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, MahsulatActivity.class);

                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        secondMahsulatPanel = (LinearLayout) findViewById(R.id.m7);
        secondMahsulatPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, MahsulatActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        supportPanel = (LinearLayout) findViewById(R.id.m8);
        supportPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, SupportActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });
        hamrahImage = (ImageView) findViewById(R.id.imgHamrah);
        hamrahImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL comes from a string resource and opens in whatever app handles
                // ACTION_VIEW. startActivity throws ActivityNotFoundException if no app handles
                // it.
                String url = getString(R.string.http_www_sabahamrah_ir);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Initial choice of product panel; onActivityResult applies the same rule again.
        if (G.smartNahjEnabled) {
            mahsulatPanel.setVisibility(View.GONE);
            secondMahsulatPanel.setVisibility(View.VISIBLE);
        } else {
            mahsulatPanel.setVisibility(View.VISIBLE);
            secondMahsulatPanel.setVisibility(View.GONE);
        }

        // The exit dialog is built once here and shown again on each back-key press.
        closeDialog = new Dialog(MenuActivity.this);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeDialog.setContentView(R.layout.close_dialog);

        LinearLayout layout = closeDialog.findViewById(R.id.close_dialog_layout);
        AppUtils.applyTypeface(G.appContext, layout, G.defaultFont);

        Button btnPurchace = closeDialog.findViewById(R.id.btnPurchace);
        btnPurchace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
                Intent intent = new Intent(MenuActivity.this, MahsulatActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });

        // The purchase button's visibility is decided at each show, so a change to
        // smartNahjEnabled after onCreate still takes effect.
        closeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (G.smartNahjEnabled)
                    btnPurchace.setVisibility(View.GONE);
                else
                    btnPurchace.setVisibility(View.VISIBLE);
            }
        });

        Button btnCancel = closeDialog.findViewById(R.id.btnCancelClose);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
            }
        });

        Button btnExit = closeDialog.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copy the app database to external storage before leaving
                if (G.timingMode) {
                    // This block runs only in G.timingMode. The copy also needs a writable
                    // external storage root and an existing database file. Any exception is caught
                    // and ignored, so the dialog still closes and the activity still finishes.
                    try {
                        File sd = Environment.getExternalStorageDirectory();
                        if (sd.canWrite()) {
                            String currentDBPath = Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/NahjAlbalaghe.db3";
                            File currentDB = new File(currentDBPath);
                            File backupDB = new File(sd, "DATABASE_MAFATIH");
                            if (currentDB.exists()) {
                                // try-with-resources closes both channels. transferFrom copies
                                // src.size() bytes starting at offset 0, and FileOutputStream
                                // truncates any existing file first.
                                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                                    dst.transferFrom(src, 0, src.size());
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                closeDialog.dismiss();
                finish();
            }
        });
        Button btnNazar = closeDialog.findViewById(R.id.btnNazar);
        btnNazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                MenuActivity.this.startActivity(intent);
            }
        });

        // Paths arrive with primary storage first, so the first path that holds the app folder
        // decides the check below.
        String[] paths = G.storageHelper.getPathsWithPrimaryFirst();

        // ask for all-files access when the app folder lies outside the app's own storage
        for (String s : paths) {
            String folder = s + G.appFolder;
            File appDir = new File(folder);
            // Roots without the app folder are skipped. With none found, the loop ends and no
            // dialog is shown.
            if (!appDir.exists()) {
                continue;
            }
            // Only the first existing app folder is checked. If its root path does not contain the
            // package name, the device runs Android 11 or later, and all-files access is not
            // granted, the dialog is offered, subject to the saved preference. For example, the
            // root /storage/emulated/0 with the folder present and no access would prompt. Either
            // way the method ends at that first folder.
            if (!s.contains(getPackageName()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                showAllFilesAccessDialog(MenuActivity.this, false);
                return;
            }
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed to show the exit dialog, so the menu closes only through the dialog's
        // Exit button. Menu opens settings without a request code, so onActivityResult does not
        // refresh the panels after that path.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeDialog.show();
                return true;
            case KeyEvent.KEYCODE_MENU:
                Intent intent = new Intent(MenuActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
