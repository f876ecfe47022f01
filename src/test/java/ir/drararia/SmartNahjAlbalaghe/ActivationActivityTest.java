/*
 * Tests the activation screen where the buyer picks a payment channel, with licence requests going
 * to a local LicenseServer. Nine static G flags are saved before each test and put back after it,
 * because the first test changes them. Tests check which channel buttons the flags show, and where
 * each channel leads with the extras it passes. They also check that market channels stop with a
 * message when their app is missing, and that an incomplete name or short mobile number is refused
 * before any server call.
 */
package ir.drararia.SmartNahjAlbalaghe;

import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.dialogText;
import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.install;
import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.drararia.Purchase.PurchaseDrarariaActivity;
import ir.drararia.Purchase.PurchaseStartActivity;
import license.LicenseActivity;
import server.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    private LicenseServer server;
    /**
     * Copies of the nine G flags, kept by index so stopServer can put each one back in the same
     * order.
     */
    private Boolean[] flags;

    @Before
    public void startServer() throws Exception {
        server = LicenseServer.start();
        LicenseActivity.serviceUrl = server.url();
        flags = new Boolean[]{G.soundEnabled, G.showHints, G.autoScroll, G.payThroughBazaar, G.billingGooglePlay,
                G.billingEnabled, G.billingIranApps, G.chargeEnabled, G.premiumEnabled};
    }

    @After
    public void stopServer() {
        server.stop();
        G.soundEnabled = flags[0];
        G.showHints = flags[1];
        G.autoScroll = flags[2];
        G.payThroughBazaar = flags[3];
        G.billingGooglePlay = flags[4];
        G.billingEnabled = flags[5];
        G.billingIranApps = flags[6];
        G.chargeEnabled = flags[7];
        G.premiumEnabled = flags[8];
    }

    private static ActivationActivity open(boolean isNew) {
        // With isNew false the label reads as reactivation, as the first test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class).putExtra("isNew", isNew);
        return Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
    }

    private static ActivationActivity openWithBuyer() {
        ActivationActivity activity = open(true);
        ((EditText) activity.findViewById(R.id.FullName)).setText("Ali Rezaei");
        ((EditText) activity.findViewById(R.id.Mobile)).setText("09120000000");
        return activity;
    }

    // Clicks a channel and returns the screen it leads to
    private static Intent follow(ActivationActivity activity, int button) {
        activity.findViewById(button).performClick();
        // A channel may talk to the server before it moves on, so the helper waits until a screen
        // has been started before taking it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void channelsAreShownByTheirFlagsWhileLocked() {
        // The flags alternate true and false, so each button's visibility shows which flag it
        // follows.
        G.soundEnabled = true;
        G.showHints = false;
        G.autoScroll = true;
        G.payThroughBazaar = false;
        G.billingGooglePlay = true;
        G.billingEnabled = false;
        G.billingIranApps = true;
        G.chargeEnabled = false;
        G.premiumEnabled = true;
        ActivationActivity activity = open(false);
        // The i-th button follows the i-th flag set above: VISIBLE when it is true, GONE when it
        // is false.
        int[] buttons = {R.id.btnPurchaseDrararia, R.id.btnPurchaseDirect, R.id.btnPurchaseAP, R.id.btnPurchaseBazaar,
                R.id.btnPurchasePlay, R.id.btnPurchaseFree, R.id.btnPurchaseIranApps, R.id.btnPurchaseMyket,
                R.id.btnPurchaseCharkhoone};
        boolean[] shown = {true, false, true, false, true, false, true, false, true};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(shown[i] ? View.VISIBLE : View.GONE, activity.findViewById(buttons[i]).getVisibility());
        }
        assertEquals(activity.getString(R.string.فعالسازی_مجدد),
                ((TextView) activity.findViewById(R.id.txtActivationLabel)).getText().toString());
    }

    @Test
    public void serialDirectFreeAndApChannelsGoToTheirResults() {
        ActivationActivity activity = openWithBuyer();
        // The serial channel passes name and mobile joined by a colon, and first sends the same
        // string to the server with SetDeviceActiveMode.
        Intent serial = follow(activity, R.id.btnPurchaseDrararia);
        assertEquals(PurchaseDrarariaActivity.class.getName(), serial.getComponent().getClassName());
        assertEquals("Ali Rezaei:09120000000", serial.getStringExtra("userInfo"));
        assertEquals("Ali Rezaei:09120000000", server.lastParams("SetDeviceActiveMode").get("UserInfo"));

        // The direct channel fetches prices with GetAmount and passes market 2 with the amounts
        // string.
        Intent direct = follow(activity, R.id.btnPurchaseDirect);
        assertEquals(PurchaseStartActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(2, direct.getIntExtra("market", 0));
        assertEquals("500000 ریال,400000 ریال,300000 ریال:500000,400000,300000", direct.getStringExtra("AmountInfo"));
        assertTrue(server.calls.containsAll(Arrays.asList("ReActive", "GetAmount")));

        // The free channel opens the serial screen too, marked by isFreeRequest.
        Intent free = follow(activity, R.id.btnPurchaseFree);
        assertEquals(PurchaseDrarariaActivity.class.getName(), free.getComponent().getClassName());
        assertTrue(free.getBooleanExtra("isFreeRequest", false));

        // The AP channel only shows a dialog saying this payment route is not available now.
        activity.findViewById(R.id.btnPurchaseAP).performClick();
        waitUntil(() -> dialogText() != null);
        assertEquals("در حال حاضر امکان پرداخت از این روش وجود ندارد", dialogText());
    }

    @Test
    public void marketChannelsFindNothingOwnedAndGoToThePurchaseScreen() {
        // Registers the market apps as installed; without them these buttons stop at the
        // not-installed dialogs of the next test.
        install("com.farsitel.bazaar");
        install("ir.mservices.market");
        install("net.jhoobin.jhub.charkhune");
        ActivationActivity activity = openWithBuyer();
        // Each market button paired with the market number it passes on.
        int[][] channels = {{R.id.btnPurchaseBazaar, 4}, {R.id.btnPurchasePlay, 5}, {R.id.btnPurchaseMyket, 8},
                {R.id.btnPurchaseCharkhoone, 9}};
        for (int[] channel : channels) {
            Intent purchase = follow(activity, channel[0]);
            assertEquals(PurchaseStartActivity.class.getName(), purchase.getComponent().getClassName());
            assertEquals(channel[1], purchase.getIntExtra("market", 0));
            // Markets get no prices, so the amounts are placeholders and zeros.
            assertEquals("-,-,-:0,0,0", purchase.getStringExtra("AmountInfo"));
            assertEquals("Ali Rezaei:09120000000", purchase.getStringExtra("userInfo"));
        }
        // None of the market channels makes a request ending in IsValidate.
        assertFalse(server.calls.stream().anyMatch(call -> call.endsWith("IsValidate")));
    }

    @Test
    public void missingMarketAppNameAndMobileAreRefusedWithTheirMessages() {
        ActivationActivity activity = openWithBuyer();
        // With no market app installed, each of these buttons shows its own not-installed dialog.
        int[][] channels = {{R.id.btnPurchaseBazaar, R.string.نصب_نبودن_بازار},
                {R.id.btnPurchaseIranApps, R.string.نصب_نبودن_ایران_اپس},
                {R.id.btnPurchaseMyket, R.string.نصب_نبودن_مایکت},
                {R.id.btnPurchaseCharkhoone, R.string.نصب_نبودن_چارخونه}};
        for (int[] channel : channels) {
            activity.findViewById(channel[0]).performClick();
            assertEquals(activity.getString(channel[1]), dialogText());
        }
        ((EditText) activity.findViewById(R.id.FullName)).setText("Ali");
        // A one-word name is refused as incomplete information.
        activity.findViewById(R.id.btnPurchaseDrararia).performClick();
        assertEquals(activity.getString(R.string.هدیه_تکمیل_اطلاعات), dialogText());
        ((EditText) activity.findViewById(R.id.FullName)).setText("Ali Rezaei");
        ((EditText) activity.findViewById(R.id.Mobile)).setText("0912000");
        // A seven-digit mobile number is refused with its own message.
        activity.findViewById(R.id.btnPurchaseDrararia).performClick();
        assertEquals(activity.getString(R.string.هدیه_ورود_موبایل), dialogText());
        // Every refusal here is decided on the screen without a server call.
        assertTrue(server.calls.isEmpty());
    }
}
