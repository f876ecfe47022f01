/*
 * Drives the products screen under Robolectric against a local license server that is started
 * before each test. Its URL goes into LicenseActivity.serviceUrl, so the buy-now and restore
 * buttons send their requests to it. Each test sets server.activeMode, clicks a button and then
 * checks the started intent, the calls and parameters the server recorded, the dialog text and the
 * saved preferences. The static G flags that tests change are saved before and put back after
 * every test, and the billing client's static owned-purchase map is cleared after every test.
 * These outlive the activity and would otherwise carry into later tests.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.dialogText;
import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.install;
import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.shows;
import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.adapter.ProductListAdapter;
import app.audio.Product;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import license.LicenseActivity;
import license.PaymentHelper;
import server.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class MahsulatActivityTest {

    /**
     * Made fresh for each test. Its activeMode is the reply the next sale-mode request gets, and
     * its calls and lastParams record what the activity sent.
     */
    private LicenseServer server;
    /**
     * Values the static G flags had before the test, put back in stopServer so a test that sets
     * them leaves no trace.
     */
    private boolean payThroughBazaar, premiumEnabled;

    @Before
    public void startServer() throws Exception {
        // Croutons are queued statically, and one left queued by an earlier test could hold back
        // the messages this test waits for.
        Crouton.cancelAllCroutons();
        server = LicenseServer.start();
        // Set before any activity opens, so every request in this test reaches the server just
        // started rather than an earlier one.
        LicenseActivity.serviceUrl = server.url();
        payThroughBazaar = G.payThroughBazaar;
        premiumEnabled = G.premiumEnabled;
    }

    @After
    public void stopServer() {
        server.stop();
        G.payThroughBazaar = payThroughBazaar;
        G.premiumEnabled = premiumEnabled;
        // The map is static, so a token put in by one test would otherwise still count as owned in
        // the next.
        marketbilling.BillingClient.testOwnedPurchases.clear();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and click
     * listeners exist on return.
     */
    private static MahsulatActivity open() {
        return Robolectric.buildActivity(MahsulatActivity.class).setup().get();
    }

    /**
     * The mode is set before the click, so the reply to the request that the click starts already
     * carries it; restore is the btnPurchaseLast button.
     */
    private void restore(MahsulatActivity activity, String saleMode) {
        server.activeMode = saleMode;
        activity.findViewById(R.id.btnPurchaseLast).performClick();
    }

    @Test
    public void productsShowTheirPicturesAndEachRowOpensItsLink() {
        MahsulatActivity activity = open();
        ListView list = activity.findViewById(R.id.listViewMahsulat);
        // The list has header views, so its adapter is a HeaderViewListAdapter; the positions used
        // below are those of the wrapped ProductListAdapter, which excludes the headers.
        ProductListAdapter adapter = (ProductListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Expected drawable name for each row, in list order. Its length must equal the adapter
        // count, so a product added to the list needs its logo added here too.
        String[] logos = {"logo_sd", "logo_mafatih", "logo_nahj", "logo_sahife", "logo_wordbyword",
                "logo_quran30", "logo_student", "logo_salatkid", "logo_correct"};
        assertEquals(logos.length, adapter.getCount());
        for (int i = 0; i < logos.length; i++) {
            View row = adapter.getView(i, null, list);
            ImageView picture = row.findViewById(R.id.imageViewAxMahsul);
            // Resolves the expected name to a resource id at run time and compares it with the
            // resource the row's drawable was built from.
            assertEquals(activity.getResources().getIdentifier(logos[i], "drawable", activity.getPackageName()),
                    shadowOf(picture.getDrawable()).getCreatedFromResId());
            assertFalse(((TextView) row.findViewById(R.id.textViewEsm)).getText().toString().isEmpty());
            // Each click queues one started intent, and getNextStartedActivity removes it from the
            // queue, so each row's check reads only its own intent.
            row.findViewById(R.id.buttonGotPage).performClick();
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(i == 0 ? "http://shop.store.example/Cart2.aspx" : "market://details?id=" + adapter.items.get(i).url,
                    link.getDataString());
        }
        // a secure web address opens as it is
        adapter.items.add(new Product("logo_sd", "https://shop.store.example/Cart2.aspx", "t", "d"));
        // The added item is at index logos.length, just after the nine built-in rows, so getView
        // builds a row for it and its address is expected to pass through unchanged.
        adapter.getView(logos.length, null, list).findViewById(R.id.buttonGotPage).performClick();
        assertEquals("https://shop.store.example/Cart2.aspx", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void buyNowAndRestoreAskTheServerForTheSaleModeAndOpenTheActivationScreen() {
        MahsulatActivity activity = open();
        // The reply's fields are split at the ɋ character. The leading 0 picks the mode that opens
        // a new activation, and the next two fields are expected back as the FullName and Mobile
        // extras.
        server.activeMode = "0ɋAli Rezaeiɋ09120000000";
        activity.findViewById(R.id.btnPurchaseNow).performClick();
        // The request completes asynchronously, so the test waits until a start is queued; peek
        // leaves the intent in the queue for the get below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is false, so this passes only if the extra exists and is true; the
        // check of isNew further down uses default true for the same reason.
        assertTrue(next.getBooleanExtra("isNew", false));
        assertEquals("Ali Rezaei", next.getStringExtra("FullName"));
        assertEquals("09120000000", next.getStringExtra("Mobile"));
        // lastParams returns the parameters of the latest GetActiveMode call, so this checks the
        // product code that the buy-now request sent.
        assertEquals("1006", server.lastParams("GetActiveMode").get("ProdCode"));

        // sale mode 2 (direct): the server is asked whether this device is active, and it is not
        restore(activity, "2");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isNew", true));
        assertTrue(server.calls.contains("ReActive"));
        assertFalse(G.prefs.getBoolean("SMARTNAHJALBALAGHE", false));
    }

    @Test
    public void withoutNetworkBuyNowGivesItsMessage() {
        MahsulatActivity activity = open();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check see no connection, before any request
        // is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnPurchaseNow).performClick();
        // Both buttons are clicked. Each is expected to show the no-connection toast, which makes
        // a count of two, and neither may reach the server.
        activity.findViewById(R.id.btnPurchaseLast).performClick();
        assertEquals(activity.getString(R.string.عدم_اتصال_به_اینترنت), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void failedBazaarRestoreSavesTheLockedStateThatTheMenuReads() {
        // Restore in mode 4 with G.payThroughBazaar set and the market package installed. The
        // billing map is empty here, so no owned purchase is found and the failure text is
        // expected.
        G.payThroughBazaar = true;
        install("com.farsitel.bazaar");
        MahsulatActivity activity = open();
        restore(activity, "4");
        String noPurchase = activity.getString(R.string.توضیحات_ناموفق_مارکت);
        waitUntil(() -> noPurchase.equals(dialogText()));

        // contains, together with a read that defaults to true, proves the key was written as
        // false rather than simply left absent.
        assertTrue(G.prefs.contains("SMARTNAHJALBALAGHE"));
        assertFalse(G.prefs.getBoolean("SMARTNAHJALBALAGHE", true));
        assertTrue(G.prefs.getBoolean("AllowProfileCounter", false));
        // ProfileDate is expected to be the current month formatted as yyyyMM and parsed: a
        // six-digit integer with the year first and the month second.
        assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date())), G.prefs.getInt("ProfileDate", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPurchaseNow).getVisibility());

        // Grants the media and storage permissions before the menu is built. The menu is then
        // expected to read the saved locked state, showing the products tile m6 and hiding m7.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.m6).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.m7).getVisibility());
    }

    @Test
    public void ownedBazaarPurchaseIsCheckedWithTheServerAndRefused() {
        G.payThroughBazaar = true;
        install("com.farsitel.bazaar");
        // Puts an owned purchase of the second SKU, with token token-4, into the static billing
        // map that stopServer clears. The test expects the server's validation to refuse it.
        marketbilling.BillingClient.testOwnedPurchases.put(PaymentHelper.SMART_NAHJ_SKUS[1], "token-4");
        MahsulatActivity activity = open();
        restore(activity, "4");
        String refused = activity.getString(R.string.بازار_خطا);
        waitUntil(() -> shows(activity, refused));

        // The SKU and token are expected to reach the server's BazaarIsValidate call unchanged, as
        // ProductId and PurchaseToken.
        assertEquals(PaymentHelper.SMART_NAHJ_SKUS[1], server.lastParams("BazaarIsValidate").get("ProductId"));
        assertEquals("token-4", server.lastParams("BazaarIsValidate").get("PurchaseToken"));
        assertFalse(G.prefs.getBoolean("SMARTNAHJALBALAGHE", false));
        assertFalse(G.smartNahjEnabled);
        // After the refusal the screen stays open, and neither the stored preference nor
        // G.smartNahjEnabled turns on.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void charkhooneRestoreNeedsTheCharkhooneApp() {
        // Mode 9 is tried twice. Without the package installed, the not-installed text is
        // expected; after installing it, the no-purchase text is expected and no activity is
        // started.
        G.premiumEnabled = true;
        MahsulatActivity activity = open();
        restore(activity, "9");
        String notInstalled = activity.getString(R.string.نصب_نبودن_چارخونه);
        waitUntil(() -> notInstalled.equals(dialogText()));

        install("net.jhoobin.jhub.charkhune");
        restore(activity, "9");
        String noPurchase = activity.getString(R.string.توضیحات_ناموفق_مارکت);
        waitUntil(() -> noPurchase.equals(dialogText()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
