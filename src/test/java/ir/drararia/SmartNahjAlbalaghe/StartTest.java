/*
 * Checks the launch path in Robolectric. With both storage permissions granted, the splash screen
 * waits about two seconds of looper time, starts the menu and finishes. By then it has loaded the
 * default font and opened a database whose doa table has rows, and the menu opens with a
 * font-choice dialog. With no permissions granted, the splash asks for them. Refusing both shows a
 * message dialog, and its OK button ends the splash without starting anything.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMenuWithShippedDatabaseFontsAndLayouts() {
        // Granting both permissions before the activity is built lets the splash skip its
        // permission request and go straight to the timed hand-off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper's clock is moved on 2.1 seconds so posts due within that time run,
        // including the one that starts the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        // This pops the intent the shadow recorded; null here would mean the splash never started
        // another screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNotNull(G.defaultFont);
        assertTrue(DatabaseHelper.database.rawQuery("SELECT d_id FROM doa", null).getCount() > 0);

        // The menu is built from the splash's own intent, so it starts exactly as the splash
        // launched it.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        // The font dialog is recognised by its btnYekan button, since getLatestDialog only returns
        // whichever dialog was created last.
        Dialog fontDialog = ShadowDialog.getLatestDialog();
        assertTrue(fontDialog.isShowing());
        assertNotNull(fontDialog.findViewById(R.id.btnYekan));
        assertNotNull(menu.findViewById(R.id.m1));
    }

    @Test
    public void refusedStoragePermissionEndsInItsMessage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, asked[0]);
        // Popping the permission screen's intent here means the final assertNull sees only
        // activities started after the refusal.
        shadowOf(splash).getNextStartedActivity(); // the host's permission screen

        // Calling the callback directly stands in for the user refusing, with request code 1 and a
        // denial for each entry.
        splash.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.تایید_دسترسی),
                ((TextView) refusal.findViewById(R.id.txtDetailText)).getText().toString());
        refusal.findViewById(R.id.btnOK).performClick();
        // Idling 2.1 seconds after the OK click lets any delayed work from the dialog run before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        // Null proves a refusal never goes on to the menu.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
