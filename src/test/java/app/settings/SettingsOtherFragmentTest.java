/*
 * Robolectric tests of SettingActivity's storage and general options. Storage roots are faked by
 * registering mounted StorageManager volumes under the cache directory, with sizes set through
 * ShadowStatFs. The tests then check the spinner, the size line, G.defaultPath and the DefaultPath
 * preference as a root is chosen, refreshed or refused because its app folder cannot be made.
 * Other tests click checkboxes and spinners and read G.prefs, G's static fields and the latest
 * dialog. G fields that the screen reads are set before the activity is built.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import app.audio.FileDownloader;
import app.common.AppUtils;
import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.SplashActivity;
import ir.drararia.SmartNahjAlbalaghe.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsOtherFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Spinner selection callbacks and similar work are posted to the main looper rather than run
     * at once, so each action is followed by 200 ms of looper time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private SettingActivity open() {
        // Set before setup because the screen reads it then; with false, the app folder starts out
        // holding .nomedia, as saveToGalleryRemovesAndMakesNomedia expects.
        G.saveToGallery = false;
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return a;
    }

    // A mounted storage volume at dir (a real directory, or a plain file that cannot hold a folder).
    private File volume(String name, boolean directory, int gigabytes) throws Exception {
        File root = new File(app.getCacheDir(), name);
        // A plain file stands for a root on which the app folder cannot be created.
        if (directory) root.mkdirs();
        else new FileOutputStream(root).close();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                name, root, name, Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        // Available blocks are half the total. With ShadowStatFs's 4096-byte blocks, 262144 blocks
        // make 1 GiB, so a 4-gigabyte volume reads as 2.00 free of 4.00.
        ShadowStatFs.registerStats(root, gigabytes * 262144, 0, gigabytes * 131072);
        return root;
    }

    private static String text(Dialog d) {
        return ((TextView) d.findViewById(R.id.txtDetailText)).getText().toString();
    }

    private String sizeLine(double free, double total) {
        // Builds the expected line with two decimals, for example sizeLine(2, 4) fills the
        // resource string with "2.00" and "4.00".
        return app.getString(R.string.فضای_خالی_کارت_حافظه, String.format("%.2f", free), String.format("%.2f", total));
    }

    @Test
    public void storageChoiceOverTheRootsWithSizeLineAndRefusal() throws Exception {
        File big = volume("big", true, 4);
        File small = volume("small", true, 2);
        File broken = volume("broken", false, 1);
        SettingActivity a = open();
        Spinner spin = a.findViewById(R.id.spinSD);
        TextView size = a.findViewById(R.id.txtAvailableSize);

        assertEquals(View.VISIBLE, a.findViewById(R.id.pSDCard).getVisibility());
        // Three registered volumes plus one further root give four entries. The assertions show
        // the order big, small, broken, so index 1 is small and index 2 is broken.
        assertEquals(4, spin.getCount());
        assertEquals(big.getPath(), G.defaultPath);
        assertEquals(sizeLine(2, 4), size.getText().toString());

        spin.setSelection(1);
        idle();
        assertEquals(small.getPath(), G.defaultPath);
        assertEquals(small.getPath(), G.prefs.getString("DefaultPath", ""));
        // Choosing a root saves it both in G and in prefs and creates the app folder inside it.
        assertTrue(new File(small, G.appFolder).isDirectory());
        assertEquals(sizeLine(1, 2), size.getText().toString());

        spin.setSelection(2);
        idle();
        assertEquals(broken.getPath(), spin.getItemAtPosition(2));
        // The broken root cannot hold the folder: a dialog shows the copy message, the spinner
        // goes back to small, and neither G nor prefs change.
        assertEquals(app.getString(R.string.برو_کپی_کن), text(ShadowDialog.getLatestDialog()));
        assertEquals(1, spin.getSelectedItemPosition());
        assertEquals(small.getPath(), G.defaultPath);
        assertEquals(small.getPath(), G.prefs.getString("DefaultPath", ""));
    }

    @Test
    public void oneRootHidesTheChoice() {
        SettingActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.pSDCard).getVisibility());
        // With no volumes registered, the choice panel is hidden and the app files directory is
        // the default.
        assertEquals(app.getFilesDir().getPath(), G.defaultPath);
    }

    // A downloader built as the screens build it writes under the chosen root, and the screens'
    // look-ups find the file there.
    @Test
    public void chosenRootIsWhereDownloadsGoAndScreensLook() throws Exception {
        volume("big", true, 4);
        File small = volume("small", true, 2);
        SettingActivity a = open();
        ((Spinner) a.findViewById(R.id.spinSD)).setSelection(1);
        idle();

        // Port 0 lets the system pick a free port; the handler declares and writes exactly five
        // bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.txt", ex -> {
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("hello".getBytes());
            ex.close();
        });
        server.start();
        AtomicReference<File> done = new AtomicReference<>();
        try {
            // The downloader is given the same roots list the screens use, so the file must land
            // under the chosen root, small.
            FileDownloader d = new FileDownloader(a, 1, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt",
                    G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, "a.txt");
            d.listener = new FileDownloader.DownloadListener() {
                public void onError(String m) { }
                public void onComplete(int code, File f) { done.set(f); }
                public void onProgress(long total, long got) { }
                public void onStart() { }
            };
            d.start();
            // Waits up to ten seconds for onComplete from the download thread; the finally block
            // stops the server even if the wait or construction fails.
            for (int i = 0; i < 100 && done.get() == null; i++) Thread.sleep(100);
        } finally {
            server.stop(0);
        }
        File expected = new File(small.getPath() + G.appFolder, "a.txt");
        assertEquals(expected, done.get());
        // findFile, given the same roots and folder, must locate the file at the same place the
        // download wrote it.
        assertEquals(expected, AppUtils.findFile(G.storageHelper.getPathsWithPrimaryFirst(), G.appFolder, "a.txt"));
    }

    // imgRefreshSD reads the roots again and keeps the chosen one; without all-files access it
    // asks for it; a chosen root that is gone gives way to the first root.
    @Test
    public void refreshRereadsRootsKeepsChoiceAndAsksForAccess() throws Exception {
        volume("big", true, 4);
        File small = volume("small", true, 2);
        SettingActivity a = open();
        Spinner spin = a.findViewById(R.id.spinSD);
        spin.setSelection(1);
        idle();

        // An extra external dir plus a denied all-files-access op makes the refresh show the grant
        // dialog. The list grows to four while small stays selected.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        volume("usb", true, 1);
        a.findViewById(R.id.imgRefreshSD).performClick();
        idle();
        assertEquals(app.getString(R.string.grant_all_files_permission), text(ShadowDialog.getLatestDialog()));
        assertEquals(4, spin.getCount());
        assertEquals(small.getPath(), spin.getSelectedItem());
        assertEquals(small.getPath(), G.defaultPath);

        // Dropping every volume removes small, so after the refresh the first root, other, takes
        // its place in G and in the spinner.
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        File other = volume("other", true, 1);
        a.findViewById(R.id.imgRefreshSD).performClick();
        idle();
        assertEquals(other.getPath(), G.defaultPath);
        assertEquals(other.getPath(), spin.getSelectedItem());
    }

    // After a refresh lists the roots in a new order, a refused folder puts back the chosen root.
    @Test
    public void refusalAfterARefreshKeepsTheChoice() throws Exception {
        volume("big", true, 4);
        File small = volume("small", true, 2);
        File broken = volume("broken", false, 1);
        SettingActivity a = open();
        Spinner spin = a.findViewById(R.id.spinSD);
        spin.setSelection(1);
        idle();

        ShadowEnvironment.addExternalDir("sdcard");
        volume("huge", true, 8);
        a.findViewById(R.id.imgRefreshSD).performClick();
        idle();
        // Looks up broken's position in the reordered sortedPaths rather than using a fixed index,
        // since adding huge changes the order.
        spin.setSelection(Arrays.asList(G.storageHelper.sortedPaths).indexOf(broken.getPath()));
        idle();
        assertEquals(small.getPath(), spin.getSelectedItem());
        assertEquals(small.getPath(), G.defaultPath);
        assertEquals(small.getPath(), G.prefs.getString("DefaultPath", ""));
    }

    @Test
    public void plainCheckboxesSaveTheirPrefs() {
        SettingActivity a = open();
        int[] ids = {R.id.chkPlaySplash, R.id.chkScreenOn, R.id.chkPlayFlip, R.id.chkVibrateTouch};
        String[] keys = {"PlaySplash", "keepScreenOn", "PlayFlip", "VibrateTouch"};
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = a.findViewById(ids[i]);
            boolean was = box.isChecked();
            box.performClick();
            // The default passed to getBoolean is the old state, so a key that was never written
            // makes the assertion fail.
            assertEquals(keys[i], !was, G.prefs.getBoolean(keys[i], was));
        }
    }

    @Test
    public void fullscreenSavesAndRestartsFromTheLauncher() {
        SettingActivity a = open();
        CheckBox box = a.findViewById(R.id.chkFullscreen);
        boolean was = box.isChecked();
        // Toggling fullscreen shows the restart message; OK closes the dialog, finishes the
        // activity and starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP.
        box.performClick();
        assertEquals(!was, G.prefs.getBoolean("Fullscreen", was));

        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.پیام_تغییر_زبان_برنامه), text(d));
        d.findViewById(R.id.btnOK).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void saveToGalleryRemovesAndMakesNomedia() {
        SettingActivity a = open();
        File noMedia = new File(G.defaultPath + G.appFolder, ".nomedia");
        assertTrue(noMedia.exists());
        CheckBox box = a.findViewById(R.id.chkSaveToGallery);
        // The first click deletes .nomedia and stores true; the second puts the file back and
        // stores false.
        box.performClick();
        assertFalse(noMedia.exists());
        assertTrue(G.prefs.getBoolean("saveToGallery", false));
        box.performClick();
        assertTrue(noMedia.exists());
        assertFalse(G.prefs.getBoolean("saveToGallery", true));
    }

    // The gallery choice made on this screen also holds for a root chosen after it.
    @Test
    public void galleryChoiceFollowsANewRoot() throws Exception {
        volume("big", true, 4);
        File small = volume("small", true, 2);
        SettingActivity a = open();
        ((CheckBox) a.findViewById(R.id.chkSaveToGallery)).performClick();
        ((Spinner) a.findViewById(R.id.spinSD)).setSelection(1);
        idle();
        assertEquals(small.getPath(), G.defaultPath);
        assertFalse(new File(small.getPath() + G.appFolder, ".nomedia").exists());
    }

    @Test
    public void orientationChoiceIsSaved() {
        G.orientationType = 0;
        SettingActivity a = open();
        Spinner spin = a.findViewById(R.id.spinOrientationTypes);
        assertEquals(3, spin.getCount());
        // Opening the screen must not write the orientation key; only a real selection saves it,
        // to both G and prefs.
        assertFalse(G.prefs.contains("OrientationTypesID"));
        spin.setSelection(2);
        idle();
        assertEquals(2, G.orientationType);
        assertEquals(2, G.prefs.getInt("OrientationTypesID", -1));
    }

    @Test
    public void downloadAllIsRefusedWhileLocked() {
        // With the feature locked, the download-all button shows the limit dialog. No
        // ProgressDialog may be showing among all the dialogs shown.
        G.smartNahjEnabled = false;
        SettingActivity a = open();
        a.findViewById(R.id.imgDownloadAll).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(R.string.محدودیت_دانلود), text(d));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof ProgressDialog && x.isShowing()));
    }
}
