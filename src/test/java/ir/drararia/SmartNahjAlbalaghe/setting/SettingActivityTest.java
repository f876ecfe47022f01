/*
 * Robolectric tests of SettingActivity's tabs, help panel, products button and back key. open()
 * builds the activity through its lifecycle and then lets 200 ms of main-looper time pass; back()
 * sends a back-key press straight to onKeyDown. The first test drives one activity through steps
 * whose order matters, since the help panel's state decides what each back press does. The second
 * test opens three activities in turn, and each one depends on the visits before it.
 */
package ir.drararia.SmartNahjAlbalaghe.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.drararia.SmartNahjAlbalaghe.MahsulatActivity;
import ir.drararia.SmartNahjAlbalaghe.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity open() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs main-looper tasks due within 200 ms of virtual time, so work the activity posts or
        // delays during setup is done before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return a;
    }

    private static boolean back(SettingActivity a) {
        // Calls onKeyDown directly instead of dispatching the event; its return value shows
        // whether the activity consumed the key.
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsHelpProductsAndBack() {
        SettingActivity a = open();
        ViewPager pager = a.findViewById(R.id.viewpager);
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(a.getString(R.string.تنظیمات_سایر), ((TextView) tabs.getTabAt(0).getCustomView()).getText());
        assertEquals(a.getString(R.string.تنظیمات_متن), ((TextView) tabs.getTabAt(1).getCustomView()).getText());
        assertNotNull(a.findViewById(R.id.spinSD));
        assertNotNull(a.findViewById(R.id.spinPlayMode));
        // The pager opens on item 1, the second tab, not on the first.
        assertEquals(1, pager.getCurrentItem());

        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());

        View help = a.findViewById(R.id.pHelp);
        assertEquals(View.GONE, help.getVisibility());
        a.findViewById(R.id.btnTL).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());

        a.findViewById(R.id.btnTR).performClick();
        assertEquals(MahsulatActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The first back press only hides the open help panel and is consumed without finishing;
        // the second, with the panel gone, finishes the activity.
        assertTrue(back(a));
        assertEquals(View.GONE, help.getVisibility());
        assertFalse(a.isFinishing());
        assertTrue(back(a));
        assertTrue(a.isFinishing());
    }

    // The chosen tab reopens next time; the help panel opens by itself on the second visit only.
    @Test
    public void lastTabReopensAndHelpShowsOnSecondVisitOnly() {
        SettingActivity first = open();
        ((TabLayout) first.findViewById(R.id.tabs)).getTabAt(0).select();
        assertEquals(View.GONE, first.findViewById(R.id.pHelp).getVisibility());

        // This new activity runs in the same application, so it restores the tab chosen in the
        // first visit.
        SettingActivity second = open();
        assertEquals(0, ((ViewPager) second.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, second.findViewById(R.id.pHelp).getVisibility());

        // On the third visit the help panel stays hidden.
        assertEquals(View.GONE, open().findViewById(R.id.pHelp).getVisibility());
    }
}
