/*
 * Checks the main menu under Robolectric: the first-run font dialog and its saved choice, the
 * screen each tile starts, and the close dialog opened by the back key. It also checks the
 * all-files-access dialog shown for a shared storage volume holding the app folder. G.prefs keeps
 * its values across menus opened within one test. The tests rely on this to show that a dialog
 * answered once is not asked again: the latest dialog is still the same object after a later open.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import ir.drararia.SmartNahjAlbalaghe.download.DownloadActivity;
import ir.drararia.SmartNahjAlbalaghe.search.SearchActivity;
import ir.drararia.SmartNahjAlbalaghe.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * A new folder for each test, used as the root of the storage volume that the all-files-access
     * test adds.
     */
    @Rule
    public TemporaryFolder sdCard = new TemporaryFolder();

    /**
     * Idles the main looper after setup, so dialogs posted during start are showing before a test
     * reads ShadowDialog.getLatestDialog().
     */
    private static MenuActivity openMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Removes the next started intent from the queue and returns its target class name; it throws
     * if nothing was started, because getNextStartedActivity then returns null.
     */
    private static String started(MenuActivity menu) {
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunFontChoiceIsSavedAndEveryTileOpensItsScreen() {
        MenuActivity menu = openMenu();
        Dialog fontDialog = ShadowDialog.getLatestDialog();
        // btnYekan is expected to save FontNameID 5 and fontMenuID 1 and close the dialog.
        fontDialog.findViewById(R.id.btnYekan).performClick();
        assertFalse(fontDialog.isShowing());
        assertEquals(1, G.prefs.getInt("fontMenuID", -1));
        assertEquals(5, G.prefs.getInt("FontNameID", -1));

        // tiles and screens are parallel arrays, so tiles[t] must start screens[t]; m7 is left out
        // because it is hidden while the app is locked.
        int[] tiles = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m8};
        Class<?>[] screens = {FehrestActivity.class, DoaListActivity.class, SearchActivity.class,
                DownloadActivity.class, SettingActivity.class, MahsulatActivity.class, SupportActivity.class};
        for (int t = 0; t < tiles.length; t++) {
            menu.findViewById(tiles[t]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[t].getName(), next.getComponent().getClassName());
            // Only the m2 tile is checked for an extra: MenuID -100.
            if (tiles[t] == R.id.m2)
                assertEquals(-100, next.getIntExtra("MenuID", 0));
        }
        // locked: m7 (the activated app's products tile) is hidden
        assertFalse(menu.findViewById(R.id.m7).isShown());
        menu.findViewById(R.id.imgHamrah).performClick();
        assertEquals(menu.getString(R.string.http_www_sabahamrah_ir), shadowOf(menu).getNextStartedActivity().getDataString());

        // the font question is asked once
        openMenu();
        // The same dialog object as before shows that this second menu opened no new font dialog,
        // because fontMenuID was saved by the first.
        assertEquals(fontDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backKeyOpensCloseDialogAndMenuKeyOpensSettings() {
        MenuActivity menu = openMenu();
        // btnNirizi is expected to save FontNameID 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNirizi).performClick();
        assertEquals(0, G.prefs.getInt("FontNameID", -1));
        // onKeyDown is called directly on the activity, so the key takes no route through the
        // window.
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingActivity.class.getName(), started(menu));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The close dialog is expected only after the main looper runs what the back key posted.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog close = ShadowDialog.getLatestDialog();
        // Later back presses are expected to show this same dialog again, because the following
        // clicks all go to close.
        assertTrue(close.findViewById(R.id.btnPurchace).isShown());
        close.findViewById(R.id.btnCancelClose).performClick();
        assertFalse(close.isShowing());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        close.findViewById(R.id.btnPurchace).performClick();
        assertEquals(MahsulatActivity.class.getName(), started(menu));
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        close.findViewById(R.id.btnNazar).performClick();
        assertEquals("market://details?id=" + menu.getPackageName(), shadowOf(menu).getNextStartedActivity().getDataString());
        // Rating leaves the menu open; only btnExit finishes it.
        assertFalse(menu.isFinishing());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        close.findViewById(R.id.btnExit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void allFilesAccessDialogForAppFolderOnSharedStorageRemembersDontAsk() {
        // a shared storage volume that already holds the app folder
        File root = sdCard.getRoot();
        // The app folder is created on the volume before the menu opens, matching the case this
        // test covers.
        new File(root, "SmartNahjAlbalaghe").mkdirs();
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", root, "SD", Process.myUserHandle(), "mounted").build());
        ShadowEnvironment.addExternalDir("emulated"); // Environment.isExternalStorageManager reads it
        // all-files access not granted (the host allows every app-op unless told otherwise)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_IGNORED);

        MenuActivity menu = openMenu();
        // On the first open, the dialog is expected to offer the don't-ask option, and OK is
        // expected to start the system all-files-access settings screen.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.findViewById(R.id.pDontAsk).isShown());
        ask.findViewById(R.id.btnOK).performClick();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(menu).getNextStartedActivity().getAction());

        // second is kept so the forced call at the end has a live menu to show its dialog on.
        MenuActivity second = openMenu();
        ask = ShadowDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.chkDontAsk)).setChecked(true);
        // Don't-ask was checked just before Cancel, so the choice is saved. The read defaults to
        // true, so only a written false passes.
        ask.findViewById(R.id.btnCancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(G.prefs.getBoolean("ALL_FILES_ACCESS_DIALOG", true));

        openMenu();
        // No new dialog on the third open, because the saved false suppresses it.
        assertEquals(ask, ShadowDialog.getLatestDialog());
        // asked for from the settings screen it still shows
        MenuActivity.showAllFilesAccessDialog(second, true);
        assertNotSame(ask, ShadowDialog.getLatestDialog());
    }
}
