/*
 * Holds process-wide state in static fields: shared preferences, loaded typefaces, user settings,
 * toast styles and references to the running screens. onCreate runs first and sets appContext, the
 * ViewPump font interceptor, the database helper, billing flags, prefs, version info, the locale
 * and the base typefaces. loadSettings and loadLanguage read prefs, so they work only after that
 * point. Activities call loadSettings from their onCreate and onActivityResult; it first resolves
 * a storage folder, then copies stored preferences into the static fields and derives the screen
 * size, the translation box position and the text colors. Screens store themselves in the activity
 * fields in onStart and clear them in onDestroy, so finishAllActivities can close whichever ones
 * are open.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.File;
import java.util.Locale;

import androidx.multidex.MultiDexApplication;

import app.audio.StorageLocator;

import app.common.AppUtils;

import app.common.DatabaseHelper;

import de.keyboardsurfer.android.widget.crouton.Style;

import io.github.inflationx.viewpump.ViewPump;

public class G extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale after each configuration change.
        loadLanguage();
    }


    public static void setLocale(String lang) {
        // An empty code leaves the current locale unchanged.
        if (lang.equalsIgnoreCase("")) {
            return;
        }
        // Sets both the JVM default locale and the resource configuration of appContext, so
        // resources read through appContext afterwards use this locale. appContext must already
        // have been set by onCreate.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());
    }


    public static int versionCode;
    public static String versionName;
    /**
     * Each of these holds a live screen instance or null. DoaListActivity and FehrestActivity
     * store themselves in onStart and clear the field in onDestroy, and finishAllActivities
     * finishes every field that is not null.
     */
    public static Activity pageActivity;
    public static Activity doaListActivity;
    public static Activity settingActivity;
    public static Activity fehrestActivity;
    /**
     * Default shared preferences, assigned in onCreate; every settings method reads through this
     * field.
     */
    public static SharedPreferences prefs;
    public static Typeface tahrirFont;
    public static Typeface arabicFont;
    public static Typeface defaultFont;
    public static Typeface tarjomeFont;
    /**
     * Appended directly to a storage root, so it carries a slash at both ends to form a complete
     * path.
     */
    public static String appFolder = "/SmartNahjAlbalaghe/";
    public static int screenHeight;
    public static int screenWidth;
    public static StorageLocator storageHelper;
    public static Context appContext;
    public static Boolean playSplash;
    public static Boolean playFlip;
    public static Boolean downloadNotExist;
    public static String fallbackText;
    public static DatabaseHelper databaseHelper;
    public static String secondaryText;
    public static String tertiaryText;
    public static Boolean soundEnabled = true;
    public static Boolean showHints = true;
    public static Boolean autoScroll = false;
    public static Boolean payThroughBazaar = true;
    public static Boolean billingGooglePlay = false;
    public static Boolean billingEnabled = false;
    public static Boolean billingIranApps = false;
    public static Boolean chargeEnabled = false;
    public static Boolean premiumEnabled = false;
    public static Boolean adsEnabled = true;
    public static int menuColumns = 5;
    public static boolean smartNahjEnabled = false;
    public static boolean fullscreen = true;
    public static boolean keepScreenOn = true;
    public static String languageCode = "FA";
    /**
     * Position of the translation text box in pixels; loadSettings recomputes it from the stored
     * TarjomePos value.
     */
    public static int tarjomePosition = 100;
    public static int fontNameId = 0;
    public static int orientationType = 0;
    public static int tarjomeFontId = 2;
    public static int arabicFontSize = 6;
    public static String defaultPath = "/storage/sdcard0";
    public static String storagePath = "/storage/sdcard0";
    public static int highlightTextColor = Color.parseColor("#da196f");
    public static int backgroundColor = Color.parseColor("#f1eede");
    /**
     * These Crouton styles share the IRSANS font asset, right gravity and text size 16, and differ
     * in background color, padding and text color.
     */
    public static Style primaryToastStyle = new Style.Builder()
            .setBackgroundColorValue(Color.parseColor("#EEf4a62a")).setPaddingInPixels(15).setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF").setGravity(Gravity.RIGHT).setTextSize(16)
            .setTextColorValue(Color.BLACK).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).build();
    public static Style secondaryToastStyle = new Style.Builder()
            .setBackgroundColorValue(Color.parseColor("#EE00b3ce")).setPaddingInPixels(10).setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF").setGravity(Gravity.RIGHT).setTextSize(16).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).build();

    public static Style tertiaryToastStyle = new Style.Builder()
            .setBackgroundColorValue(Color.parseColor("#EE285103")).setPaddingInPixels(10).setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF").setGravity(Gravity.RIGHT).setTextSize(16).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).build();

    public static Style errorToastStyle = new Style.Builder()
            .setBackgroundColorValue(Color.parseColor("#DDd62409")).setPaddingInPixels(10).setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF").setGravity(Gravity.RIGHT).setTextSize(16).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).build();
    public static Style warningToastStyle = new Style.Builder()
            .setBackgroundColorValue(Color.parseColor("#DDd62409")).setPaddingInPixels(10).setTileEnabled(true)
            .setFontName("fonts/IRSANS.TTF").setGravity(Gravity.RIGHT).setTextSize(16).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).build();
    public static Boolean saveToGallery = false;
    public static Boolean vibrateOnTouch = false;
    public static int detailNoneAyePage = 2;
    public static int tarjomeFontSize = 2;
    public static int textColor = Color.BLACK;
    public static int defaultLineSpacing = 10;
    public static int defaultGridSize = 4;
    public static Boolean timingMode = false;
    public static int tarjomeId = 0;
    public static int playMode = 0;
    public static int fontMenuId = 0;
    public static int smartShortActionId = 1;
    public static int languageId = 0;
    public static String baseUrl = "http://content.example/";
    public static int activityRequestCode = 1006;
    static int progressIntervalMs = 100;
    public static int defaultFontId = 2;
    /**
     * These stay -1 until loadSettings replaces them with stored values, which default to 0.
     */
    static int currentPage = -1;
    static int currentDoa = -1;
    static int currentRow = -1;
    static int bookmarkDoa;
    static int bookmarkRow;
    static int bookmarkPage;
    static ColorStateList textColorStates;
    static String[] menuIds = {"1", "2", "3", "242", "243", "244", "321", "322", "323"};


    /**
     * Only calls finish; the references are cleared later by each activity's own onDestroy, not
     * here.
     */
    public static void finishAllActivities() {

        if (settingActivity != null)
            settingActivity.finish();
        if (pageActivity != null)
            pageActivity.finish();
        if (doaListActivity != null)
            doaListActivity.finish();
        if (fehrestActivity != null)
            fehrestActivity.finish();

    }

    /**
     * Shown when resolveStoragePath finds no writable storage folder.
     */
    private static void showSdCardError(final Activity activity) {

        AppUtils.showMessageDialogAndFinish(activity, activity.getString(R.string.خطای_کارت_حافظه), false);
    }

    public static void loadLanguage() {
        // Requires prefs, which onCreate assigns just before its first call to this method;
        // setLocale also needs appContext.
        int currentLanguage = prefs.getInt("LanguageID", 0);
        if (currentLanguage != 0) {
            switch (currentLanguage) {
                case 1:
                    languageCode = "EN";
                    break;
                case 2:
                    languageCode = "AR";
                    break;
            }
        } else {
            languageCode = "FA";
        }
        languageCode = "FA";
        setLocale("FA");
    }

    public static void loadSettings(final Activity activity) {
        // When no writable folder is found, the error is posted to the UI thread and every setting
        // below keeps its previous value.
        if (!resolveStoragePath(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSdCardError(activity);
                }
            });
            return;
        }
        // Font sizes fall back to integer resources when no value has been stored.
        arabicFontSize = G.prefs.getInt("fontSize", G.appContext
                .getResources().getInteger(R.integer.font_size_arabi));
        tarjomeFontSize = G.prefs.getInt("fontSizeTarjome", G.appContext
                .getResources().getInteger(R.integer.font_size_tarjome));
        fontMenuId = G.prefs.getInt("fontMenuID", 0);
        fontNameId = G.prefs.getInt("FontNameID", 0);
        tarjomeFontId = G.prefs.getInt("FontTarjomeNameID", tarjomeFontId);
        // The typeface comes from the asset named at the stored index of the FontTarjomeNames
        // array, the same index just stored in tarjomeFontId.
        tarjomeFont = Typeface.createFromAsset(activity.getAssets(),
                "fonts/" + activity.getResources().getStringArray(R.array.FontTarjomeNames)[G.prefs.getInt("FontTarjomeNameID", tarjomeFontId)]);
        tarjomeId = G.prefs.getInt("TarjomeID", 0);
        // Only ids 0 and 1 are kept; any larger stored id falls back to 0.
        if (tarjomeId > 1)
            tarjomeId = 0;
        // Play Cycle Mode(Continious Play Mode)
        playMode = G.prefs.getInt("PlayModeID", 0);
        smartShortActionId = G.prefs.getInt("SmartShortActionID", 1);
        detailNoneAyePage = G.prefs.getInt("DetailNoneAyePage", detailNoneAyePage);
        // Screen Orientation Type( Landscape, Portrait, and ...)
        orientationType = G.prefs.getInt("OrientationTypesID", orientationType);
        downloadNotExist = G.prefs.getBoolean("DownloadNotExist", true);
        playSplash = G.prefs.getBoolean("PlaySplash", false);
        playFlip = G.prefs.getBoolean("PlayFlip", true);
        // Vibrate on touch
        vibrateOnTouch = G.prefs.getBoolean("VibrateTouch", vibrateOnTouch);
        saveToGallery = G.prefs.getBoolean("saveToGallery", saveToGallery);
        keepScreenOn = G.prefs.getBoolean("keepScreenOn", keepScreenOn);
        fullscreen = G.prefs.getBoolean("Fullscreen", fullscreen);
        // Set Screen Height & Width
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size in pixels for the current orientation, used below for the translation box
        // position.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        G.screenHeight = metrics.heightPixels;
        G.screenWidth = metrics.widthPixels;

        G.bookmarkDoa = G.prefs.getInt("BookMarkDoa", 0);
        G.bookmarkRow = G.prefs.getInt("BookMarkRow", 0);
        G.bookmarkPage = G.prefs.getInt("BookMarkPage", 0);
        G.currentDoa = G.prefs.getInt("CurrentDoa", 0);
        G.currentPage = G.prefs.getInt("CurrentPage", 0);
        G.currentRow = G.prefs.getInt("CurrentRow", 0);


        // Set last Position of stored Translate text box
        G.tarjomePosition = (int) G.prefs.getFloat("TarjomePos", G.screenHeight * 65 / 100);
        // set New Position if last position belongs to oldscreen orientation
        if (G.prefs.getInt("Orientation", AppUtils.getScreenOrientation(activity)) != AppUtils.getScreenOrientation(activity)) {
            // TarjomePos defaults to 65% of the height, for example 1920 * 65 / 100 = 1248. After
            // a rotation the old height equals the new width, so scaling by height over width
            // keeps the same fraction: a stored 702 on a 1080-pixel-tall landscape screen becomes
            // 1920 * 702 / 1080 = 1248 in portrait. The new value and orientation are then saved
            // so the position is not rescaled twice.
            G.tarjomePosition = (int) (G.screenHeight * ((float) G.tarjomePosition / G.screenWidth));
            SharedPreferences.Editor pref = G.prefs.edit();
            pref.putFloat("TarjomePos", G.tarjomePosition);
            pref.putInt("Orientation", AppUtils.getScreenOrientation(activity));
            pref.apply();
        }
        G.languageId = G.prefs.getInt("LanguageID", 0);
        backgroundColor = G.prefs.getInt("BackgroundColor", G.backgroundColor);
        highlightTextColor = G.prefs.getInt("HighLightTextColor", G.highlightTextColor);
        textColor = G.prefs.getInt("TextColor", G.textColor);
        // The pressed state gets the highlight color, and the focused and default states get the
        // text color. The empty state set must stay last, because a ColorStateList uses the first
        // entry that matches.
        textColorStates = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},//Pressed
                        new int[]{android.R.attr.state_focused},//Focused
                        new int[]{}//Defaults for text-view
                },
                new int[]{
                        highlightTextColor,
                        textColor,
                        textColor
                }
        );
        // Creates the app folder under the defaultPath that resolveStoragePath chose.
        AppUtils.makeFolder(defaultPath + appFolder);
        AppUtils.createNoMediaFiles(saveToGallery);
    }

    private static boolean resolveStoragePath(Activity activity) {
        storageHelper = new StorageLocator();
        // NO_DEFAULT_VALUE marks a path that was never stored, and -1 marks that no path has been
        // chosen yet.
        defaultPath = G.prefs.getString("DefaultPath", "NO_DEFAULT_VALUE");
        String selectedPath = "-1";
        // The stored path wins if its app folder exists. Otherwise the first sortedPaths entry
        // that has the folder is used, then the first entry of sortedPaths, or the external
        // storage directory when sortedPaths is null. That choice is saved as DefaultPath.
        if (!defaultPath.equals("NO_DEFAULT_VALUE") && new File(defaultPath + appFolder).exists())
            selectedPath = defaultPath;
        if (selectedPath.equals("-1")) {
            for (String path : storageHelper.sortedPaths)
                if (new File(path + appFolder).exists()) {
                    selectedPath = path;
                    break;
                }
            if (selectedPath.equals("-1"))
                if (storageHelper.sortedPaths == null)
                    selectedPath = "" + Environment.getExternalStorageDirectory();
                else
                    selectedPath = storageHelper.sortedPaths[0];
            defaultPath = selectedPath;
            SharedPreferences.Editor pref = G.prefs.edit();
            pref.putString("DefaultPath", defaultPath);
            pref.apply();
        }
        // Writability is checked separately, over the paths with primary storage first.
        // storagePath becomes the first writable path plus appFolder, so it can differ from
        // defaultPath. The method returns false when no path is writable, and storagePath is then
        // left unchanged.
        int writablePathId = AppUtils.findWritablePathIndex(storageHelper.getPathsWithPrimaryFirst(), appFolder);
        if (writablePathId == -1)
            return false;
        else
            storagePath = storageHelper.getPathsWithPrimaryFirst()[writablePathId] + appFolder;

        return true;
    }


    public static void saveTarjomePosition() {
        // Resets the box to 65% of the screen height, for example 1248 on a 1920-pixel-tall
        // screen, and records the current orientation so loadSettings will not rescale it.
        G.tarjomePosition = G.screenHeight * 65 / 100;
        SharedPreferences.Editor pref = prefs.edit();
        pref.putFloat("TarjomePos", tarjomePosition);
        pref.putInt("Orientation", AppUtils.getScreenOrientation(appContext));
        pref.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first, because setLocale, DatabaseHelper and the font loads below all use
        // appContext.
        appContext = getApplicationContext();
        // Installs the Calligraphy interceptor that the activities' ViewPumpContextWrapper uses;
        // it must be in place before any activity inflates views.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(appContext.getString(R.string.default_font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        databaseHelper = new DatabaseHelper(appContext);
        // Each billing flag stays true only if it starts true and the app holds the matching
        // permission, so a flag that starts false stays false.
        payThroughBazaar = payThroughBazaar
                && appContext.checkCallingOrSelfPermission("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR") == PackageManager.PERMISSION_GRANTED;

        billingGooglePlay = billingGooglePlay
                && appContext.checkCallingOrSelfPermission("com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED;

        billingIranApps = billingIranApps
                && appContext.checkCallingOrSelfPermission("ir.tgbs.iranapps.permission.BILLING") == PackageManager.PERMISSION_GRANTED;

        // prefs is assigned inside this expression; loadLanguage and every activity depend on it
        // being set here.
        smartNahjEnabled = (prefs = PreferenceManager.getDefaultSharedPreferences(appContext)).getBoolean("SMARTNAHJALBALAGHE", false);
        // Read this early because activities check fullscreen before they call loadSettings.
        fullscreen = prefs.getBoolean("Fullscreen", fullscreen);
        PackageInfo pInfo = null;
        try {
            // If the package lookup fails, the stack trace is printed and versionCode and
            // versionName keep 0 and null.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loadLanguage();
        // Base typefaces loaded from assets; loadSettings later replaces tarjomeFont with the
        // user's chosen font.
        tahrirFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/Tahrir.ttf");
        arabicFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/arabicNeirizi.ttf");
        defaultFont = Typeface.createFromAsset(appContext.getAssets(), appContext.getString(R.string.default_font));
        tarjomeFont = Typeface.createFromAsset(appContext.getAssets(), "fonts/IRSANS.TTF");
    }
}
