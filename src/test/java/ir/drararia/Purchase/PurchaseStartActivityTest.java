/*
 * Exercises the payment screen, which starts either from market and amount extras or from the
 * gateway's browser return address, with licence requests going to a local LicenseServer. Tests
 * cover checking a discount code and opening the gateway in the browser, which stores cart, market
 * and buyer in G.prefs. They also cover verifying a paid gateway return, the messages for gateway
 * result codes, the market billing flows that end unpaid, and closing without extras. Croutons are
 * cancelled and the test owned-purchase table cleared around each test, so nothing carries over.
 */
package ir.drararia.Purchase;

import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.dialogText;
import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.shows;
import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;
import license.LicenseActivity;
import license.PaymentHelper;
import server.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStartActivityTest {

    /**
     * AmountInfo is comma-separated labels and comma-separated values joined by a colon: three
     * price tiers here.
     */
    private static final String AMOUNTS = "500000 ریال,400000 ریال,300000 ریال:500000,400000,300000";
    private LicenseServer server;

    @Before
    public void startServer() throws Exception {
        // A crouton still queued from an earlier test could hold back the one this test waits for.
        Crouton.cancelAllCroutons();
        server = LicenseServer.start();
        LicenseActivity.serviceUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        // The owned-purchase table is static, so the entry added by the market test would
        // otherwise reach later tests.
        iab.BillingClient.testOwnedPurchases.clear();
    }

    private static PurchaseStartActivity pay(int market, String amounts) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseStartActivity.class)
                .putExtra("market", market).putExtra("AmountInfo", amounts)
                .putExtra("userInfo", "Ali Rezaei:09120000000");
        return Robolectric.buildActivity(PurchaseStartActivity.class, intent).setup().get();
    }

    private static ActivityInfo screenFor(String address) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(address)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Asks the package manager which screen of the app, if any, opens a browsable link to the
        // address; null means the link is left to the browser.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        return resolved == null ? null : resolved.activityInfo;
    }

    // The gateway sends the user back through the browser to the address that the manifest names.
    private static PurchaseStartActivity gatewayReturn(String query) {
        String address = "http://billing.example/Return.aspx?" + query;
        ActivityInfo screen = screenFor(address);
        // The return screen has to be exported for the browser to hand the address back to it.
        assertTrue(screen.exported);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // Starts the resolved screen explicitly with the same address as its data.
        intent.setClassName(screen.packageName, screen.name);
        return Robolectric.buildActivity(PurchaseStartActivity.class, intent).setup().get();
    }

    @Test
    public void discountCodeIsCheckedWithTheServer() {
        PurchaseStartActivity activity = pay(2, AMOUNTS);
        ((EditText) activity.findViewById(R.id.edtDiscount)).setText(" NOWRUZ ");
        // The code was typed with spaces around it; the DiscountName check below shows it is sent
        // trimmed.
        activity.findViewById(R.id.detecting).performClick();
        String invalid = activity.getString(R.string.کدتخفیف_نامعتبر);
        // The check runs in the background, so the test polls until the invalid-code message
        // appears on the screen.
        waitUntil(() -> shows(activity, invalid));
        assertEquals("NOWRUZ", server.lastParams("GetAmount").get("DiscountName"));
        // Ver carries the market number from the intent, 2 here.
        assertEquals("2", server.lastParams("GetAmount").get("Ver"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paymentRequestOpensTheGatewayInTheBrowser() {
        PurchaseStartActivity activity = pay(2, AMOUNTS);
        activity.findViewById(R.id.payment).performClick();
        // The screen finishes once it has started the browser.
        waitUntil(activity::isFinishing);

        // The colon-separated userInfo is rebuilt as dollar-separated fields that begin with a $
        // and end in a by: tag.
        assertEquals("$Ali Rezaei$09120000000$by:DevProd1006", server.lastParams("SaleDirectRequest").get("CustomerInfo"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // MID is the market from the intent and CID is the cart id 70001 that the request
        // produced.
        assertEquals("http://billing.example/SabaPay.aspx?MID=2&CID=70001", browser.getDataString());
        // Cart, market and buyer are saved so the gateway's return, which arrives in a new screen,
        // can pick them up.
        assertEquals("70001", G.prefs.getString("CartID", ""));
        assertEquals(2, G.prefs.getInt("currentMarket", 0));
        assertEquals("Ali Rezaei$09120000000$", G.prefs.getString("tempUserInfo", ""));
    }

    @Test
    public void gatewayReturnIsVerifiedWithTheServerAndItsRefusalShown() {
        // Stores what the payment request would have saved, because the return is handled by a
        // fresh screen.
        G.prefs.edit().putString("tempUserInfo", "Ali Rezaei$09120000000$").putInt("currentMarket", 2).apply();
        // result=0 marks a paid return; ^PLUS^ in q reaches the server as a plus sign, so RefCode
        // is ab+cd.
        PurchaseStartActivity activity = gatewayReturn("result=0&q=ab^PLUS^cd");
        String refusal = activity.getString(R.string.Saba_active_code60);
        waitUntil(() -> refusal.equals(dialogText()));

        assertEquals(Arrays.asList("RequestDirectActive2", "VerifyActive", "SubmitActive"), server.calls);
        assertEquals("ab+cd", server.lastParams("RequestDirectActive2").get("RefCode"));
        assertEquals("Ali Rezaei$09120000000$", server.lastParams("RequestDirectActive2").get("UserInfo"));
        // The gateway result is kept under setResult and tempUserInfo is removed once used.
        assertEquals(0, G.prefs.getInt("setResult", -1));
        assertFalse(G.prefs.contains("tempUserInfo"));
        // The refusal leaves the feature flag off.
        assertFalse(G.smartNahjEnabled);
    }

    // The addresses the app itself opens in the browser reach none of its screens.
    @Test
    public void addressesTheAppOpensAreLeftToTheBrowser() {
        // A plain site, the gateway's pay and final pages and the app's own market link; none of
        // them may resolve to a screen of the app.
        for (String address : new String[]{"http://www.example.com/", "http://billing.example/SabaPay.aspx?MID=2&CID=1",
                "http://billing.example/FinalPay.aspx?test=1234", "market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()})
            assertNull(address, screenFor(address));
    }

    @Test
    public void gatewayResultCodesGiveTheirMessages() {
        // Code 38 is a test payment whose message includes the q value, T1 here.
        gatewayReturn("result=38&q=T1");
        assertEquals("تست با موفقیت انجام شد: T1", dialogText());
        // Each other result code is paired with the name of the string resource it shows.
        String[][] cases = {{"1", "تلاش_مجدد"}, {"2", "هدیه_خرید_تکمیل_نشد"}, {"3", "هدیه_خرید_خطا"}, {"7", "هدیه_خرید_نامشخص"}};
        for (String[] c : cases) {
            PurchaseStartActivity activity = gatewayReturn("result=" + c[0]);
            // Resolves the resource id from its name at run time.
            int id = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
            assertEquals(activity.getString(id), dialogText());
        }
        // No result code other than 0 reaches the server.
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void marketPurchaseFlowsEndUnpaid() {
        // Marks the first Myket product as owned in the test billing client.
        iab.BillingClient.testOwnedPurchases.put(PaymentHelper.MYKET_SKUS[0], "token-8");
        // Markets 4, 5, 8 and 9 go through billing rather than the gateway, so the amounts are
        // placeholders and zeros.
        for (int market : new int[]{4, 5, 8, 9}) {
            PurchaseStartActivity activity = pay(market, "-,-,-:0,0,0");
            waitUntil(() -> true);
            activity.findViewById(R.id.payment).performClick();
            // The test reads progressDialog directly and waits for the billing step to hide it.
            waitUntil(() -> !activity.progressDialog.isShowing());
            assertFalse(activity.isFinishing());
            // A market flow starts no browser or other screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Even with an owned product, the market flows make no server call, store no result and
        // leave the feature off.
        assertEquals(Collections.emptyList(), server.calls);
        assertFalse(G.prefs.contains("setResult"));
        assertFalse(G.smartNahjEnabled);
    }

    @Test
    public void withoutExtrasTheScreenJustCloses() {
        PurchaseStartActivity activity = Robolectric.buildActivity(PurchaseStartActivity.class).setup().get();
        // With no market or amount extras the screen closes at once.
        assertTrue(activity.isFinishing());
    }
}
