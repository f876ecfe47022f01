/*
 * Tests the support screen's version line and the intent each contact view launches, checking
 * action, data and extras. The click helper pairs one view click with the intent it started. The
 * mail test runs twice. First it looks at the chooser around a message/rfc822 send. Then, with
 * activity resolution enforced, it checks that a missing mail app is reported in a toast.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    /**
     * Each call consumes exactly one recorded intent. Successive clicks in one test therefore read
     * their own intent, not one left by an earlier click.
     */
    private static Intent click(SupportActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void versionLineAndLinks() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The version line is the resource label followed by a space and the version in Persian
        // digits.
        assertEquals(a.getString(R.string.نسخه) + " ۱.۰", ((TextView) a.findViewById(R.id.txtTitr3)).getText().toString());

        Intent rate = click(a, R.id.txtRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating link is a market URI built from the app's own package name.
        assertEquals("market://details?id=ir.drararia.SmartNahjAlbalaghe", rate.getDataString());

        Intent dial = click(a, R.id.txtTel);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is tel: plus the exact text shown, so the number displayed and the number
        // dialled cannot drift apart.
        assertEquals("tel:" + ((TextView) a.findViewById(R.id.txtTel)).getText(), dial.getDataString());

        Intent web = click(a, R.id.txtWebsite);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website view's visible text is used unchanged as the VIEW intent's URI.
        assertEquals(((TextView) a.findViewById(R.id.txtWebsite)).getText().toString(), web.getDataString());

        // Sharing goes through a chooser titled from a resource. The real ACTION_SEND intent sits
        // inside it as EXTRA_INTENT.
        Intent share = click(a, R.id.txtMessage);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(a.getString(R.string.معرفی_از_طریق), share.getStringExtra(Intent.EXTRA_TITLE));
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        // The suggestion text is a format string whose placeholder is filled with the store link.
        assertEquals(a.getString(R.string.پیشنهاد_به_دوستان, "https://store.example/app/sample.app/?l=fa"),
                text.getStringExtra(Intent.EXTRA_TEXT));

        Intent channel = click(a, R.id.txtSupport);
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("https://channel.example/support", channel.getDataString());
    }

    @Test
    public void mailOpensAChooserOrSaysThereIsNoApp() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Intent chooser = click(a, R.id.txtMail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(a.getString(R.string.ارسال_ایمیل), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The message/rfc822 type narrows the chooser to mail apps. The recipient is the shown
        // address as a one-element array.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{((TextView) a.findViewById(R.id.txtMail)).getText().toString()},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(a.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. This drives the screen into its no-app branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.txtMail).performClick();
        // The toast proves the click caught the failure instead of crashing.
        assertEquals(a.getString(R.string.بدون_برنامه_برای_ارسال_پیام), ShadowToast.getTextOfLatestToast());
    }
}
