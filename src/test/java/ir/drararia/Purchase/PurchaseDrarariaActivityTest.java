/*
 * Drives the serial-number activation screen against a local LicenseServer, whose address goes
 * into LicenseActivity.serviceUrl before each test. Each screen opens with buyer info in the
 * userInfo extra, and the helper waits for its startup ReActive call so later call lists start
 * from a known state. Tests cover the 5-5-5 serial mask with underscores and dashes, and the
 * refusal of short or empty serials before any RequestActive. They also cover the four-step
 * sequence for a full serial, the mapping of server replies by parseResponse, and closing without
 * a network.
 */
package ir.drararia.Purchase;

import static ir.drararia.SmartNahjAlbalaghe.PurchaseTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;
import license.LicenseActivity;
import server.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDrarariaActivityTest {

    /**
     * Started before and stopped after each test. calls records the request names in the order
     * they arrive, and lastParams gives the parameters sent with a named request.
     */
    private LicenseServer server;

    @Before
    public void startServer() throws Exception {
        server = LicenseServer.start();
        // Points the screen's licence requests at the local server; this has to happen before
        // open() builds the activity.
        LicenseActivity.serviceUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private PurchaseDrarariaActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseDrarariaActivity.class)
                .putExtra("userInfo", "Ali Rezaei:09120000000");
        PurchaseDrarariaActivity activity = Robolectric.buildActivity(PurchaseDrarariaActivity.class, intent).setup().get();
        // The screen sends ReActive by itself when it starts. Waiting for it keeps that background
        // call from landing in the middle of a later assertion.
        waitUntil(() -> server.calls.contains("ReActive"));
        return activity;
    }

    @Test
    public void serialFieldKeepsTheMask() {
        EditText serial = open().findViewById(R.id.edtSerial);
        serial.setText("123456");
        // Six digits fill the first group and spill one digit past the dash. Unfilled places stay
        // as underscores, so the field always holds 17 characters for 15 digits.
        assertEquals("12345-6____-_____", serial.getText().toString());
        serial.setText("12345a67890123456789");
        // The letter a is dropped and digits past the fifteenth are cut: 1234567890123456789 keeps
        // 123456789012345.
        assertEquals("12345-67890-12345", serial.getText().toString());
    }

    // Keys typed one by one at the cursor, as the phone keypad does.
    private static String type(EditText field, String keys) {
        // Each key is inserted at the current cursor, so the result also depends on where the mask
        // leaves the cursor after every insert.
        for (char key : keys.toCharArray()) field.getText().insert(field.getSelectionStart(), String.valueOf(key));
        return field.getText().toString();
    }

    @Test
    public void typedNonDigitsKeepTheOrderAndADeletedDashStepsBack() {
        EditText serial = open().findViewById(R.id.edtSerial);
        // The typed dash is dropped rather than starting the next group, so 4567-8 fills the first
        // group as 45678.
        assertEquals("45678-_____-_____", type(serial, "4567-8"));
        serial.setText("");
        // The star is dropped and 3 follows 12 in place.
        assertEquals("123__-_____-_____", type(serial, "12*3"));
        serial.setText("");
        type(serial, "12345");
        // Deletes the dash at index 5 after a full first group. The mask restores it, keeps the
        // digits and leaves the cursor at 5, just before the dash.
        serial.getText().delete(5, 6);
        assertEquals("12345-_____-_____", serial.getText().toString());
        assertEquals(5, serial.getSelectionStart());
    }

    @Test
    public void shortOrMissingSerialIsRefusedWithItsMessage() {
        PurchaseDrarariaActivity activity = open();
        TextView result = activity.findViewById(R.id.txtResult);
        ((EditText) activity.findViewById(R.id.edtSerial)).setText("1234567");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.شماره_سریال_کامل_ارسال_نشده_است), result.getText().toString());
        ((EditText) activity.findViewById(R.id.edtSerial)).setText("");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.شماره_سریال_وارد_نشده), result.getText().toString());
        // Both refusals are decided on the screen, with no RequestActive sent.
        assertFalse(server.calls.contains("RequestActive"));
    }

    @Test
    public void fullSerialGoesThroughTheThreeStepsAndTheRefusalIsShown() {
        PurchaseDrarariaActivity activity = open();
        TextView result = activity.findViewById(R.id.txtResult);
        ((EditText) activity.findViewById(R.id.edtSerial)).setText("123451234512345");
        activity.findViewById(R.id.btnSubmit).performClick();
        String refusal = activity.getString(R.string.Saba_active_code60);
        // The requests run off the main thread, so the test polls until the code-60 refusal text
        // appears.
        waitUntil(() -> refusal.equals(result.getText().toString()));

        // A full serial makes the screen send RequestActive, VerifyActive and SubmitActive in this
        // order after the startup ReActive.
        assertEquals(Arrays.asList("ReActive", "RequestActive", "VerifyActive", "SubmitActive"), server.calls);
        Map<String, String> request = server.lastParams("RequestActive");
        assertEquals("123451234512345", request.get("Serial"));
        // The prefix is name and mobile from userInfo joined with &, then a dash. Whatever follows
        // it is not checked.
        assertTrue(request.get("AdditionalData").startsWith("Ali Rezaei&09120000000&-&"));
        assertEquals("4711", server.lastParams("SubmitActive").get("ProcessID"));
        // A refused activation keeps the screen open and leaves the G.smartNahjEnabled flag off.
        assertFalse(activity.isFinishing());
        assertFalse(G.smartNahjEnabled);
    }

    @Test
    public void parseResponseMapsStateAndActionToSuccessAndMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Replies are state,action with an optional third field; state 91 with action 10 counts as
        // success with the code-10 message.
        assertArrayEquals(new Object[]{true, activity.getString(R.string.Saba_active_code10)},
                PurchaseDrarariaActivity.parseResponse("91,10", activity));
        // State 93 is also a success; the third field does not change the result.
        assertArrayEquals(new Object[]{true, activity.getString(R.string.Saba_active_code11)},
                PurchaseDrarariaActivity.parseResponse("93,11,x", activity));
        // a step's "go on" (state 90) is no success
        assertArrayEquals(new Object[]{false, activity.getString(R.string.Saba_active_code10)},
                PurchaseDrarariaActivity.parseResponse("90,10,4711", activity));
        // State 92 fails but still carries its action's message.
        assertArrayEquals(new Object[]{false, activity.getString(R.string.Saba_active_code83)},
                PurchaseDrarariaActivity.parseResponse("92,83", activity));
        // Action 93 yields an empty message.
        assertArrayEquals(new Object[]{false, ""}, PurchaseDrarariaActivity.parseResponse("93,93", activity));
        // An action with no message of its own gives the code-100 text with the number appended,
        // so 55 gives that text followed by 55.
        assertArrayEquals(new Object[]{false, activity.getString(R.string.Saba_active_code100) + 55},
                PurchaseDrarariaActivity.parseResponse("91,55", activity));
        // A reply that is not comma-separated numbers, such as an exception name, counts as a
        // failure.
        assertEquals(false, PurchaseDrarariaActivity.parseResponse("java.net.ConnectException", activity)[0]);
    }

    @Test
    public void withoutNetworkTheScreenClosesWithItsMessageAndAsksNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network before the screen starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PurchaseDrarariaActivity activity = Robolectric.buildActivity(PurchaseDrarariaActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.عدم_اتصال_به_اینترنت), ShadowToast.getTextOfLatestToast());
        // Gives any background request time to reach the server, so the empty call list shows that
        // none was sent.
        Thread.sleep(300);
        assertTrue(server.calls.isEmpty());
    }
}
