/*
 * Runs a direct purchase screen that either starts a payment or completes one that returns through
 * a deep link. When the launching intent carries data, onCreate reads its result and q query
 * parameters and, on result "0", runs VerifyPaymentTask, which calls requestDirectActive,
 * verifyActive and submitActive in turn on a background thread. Otherwise it reads the market
 * number, the price string and the user info from the extras, builds the billing client for that
 * market, and wires the payment and discount buttons. Store purchase results reach
 * ActivateCodeTask through the listener fields or onActivityResult. Steps pass state to each other
 * through G.prefs keys such as setResult, tempUserInfo, CartID, CostPaid and AcceptReagent, and
 * ConfirmCartTask later reads and clears the cart keys.
 */
package ir.drararia.Purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.MahsulatActivity;
import ir.drararia.SmartNahjAlbalaghe.R;

import iab.BillingClient;
import iab.OwnedPurchase;

import app.common.AppUtils;
import app.common.NetworkChecker;

import app.audio.LoadingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import marketbilling.BillingService;
import marketbilling.ConnectionStatus;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import marketcallbacks.ConnectionCallbacks;
import marketcallbacks.PurchaseCallbacks;
import marketentities.PurchaseRequest;
import paymentconfig.ServiceConfig;
import paymentconfig.ServiceOptions;

import static license.PaymentHelper.MYKET_SKUS;
import static license.PaymentHelper.PLAY_SKUS;
import static license.PaymentHelper.PREMIUM_SKUS;
import static license.PaymentHelper.SMART_NAHJ_SKUS;
import static license.PaymentHelper.placeholders;
import static license.PaymentHelper.publicKeys;
import static license.PaymentHelper.requestCodes;
import static license.LicenseActivity.getAmount;
import static license.LicenseActivity.requestDirectActive;
import static license.LicenseActivity.saleDirectRequest;
import static license.LicenseActivity.setDeviceActiveModeByProfile;
import static license.LicenseActivity.submitActive;
import static license.LicenseActivity.validatePurchase;
import static license.LicenseActivity.verifyActive;

/**
 * One instance handles one of two launch modes: a deep-link return with intent data, or a fresh
 * purchase with extras. Most fields below are filled only in the fresh-purchase mode.
 */
@SuppressWarnings("RedundantSuppression")
@SuppressLint("StaticFieldLeak")
public class PurchaseStartActivity extends Activity {

    private final String unusedText = "";

    /**
     * These are single-element arrays so the anonymous click listener can write them and the inner
     * task classes can read them. They are filled only when the payment button is clicked.
     */
    final String[] giftNameInput = new String[1];
    final String[] giftMobileInput = new String[1];
    final String[] discountCodeInput = new String[1];

    /**
     * These views are assigned only in the extras branch of onCreate and stay null in the
     * deep-link branch.
     */
    public TextView giftNameView, giftMobileView, discountView, amountView;
    public Button detectButton;
    public LoadingDialog progressDialog;

    /**
     * marketType selects which billing client is built and which branch the payment click takes.
     * It is also the index into publicKeys, requestCodes and placeholders. The switches handle 2,
     * 4, 5, 8 and 9, and any other value builds no client and starts no purchase.
     */
    int marketType = 0;

    /**
     * purchaseController is returned by connect for market 4 only. Its state is checked before
     * buying, and onDestroy disconnects it.
     */
    private BillingService purchaseController;

    /**
     * Both arrays are filled from the AmountInfo extra. Index 0 holds the base price, and
     * ApplyDiscountTask uses the server's discount index (0 to 2) to pick a label and cost.
     * Because the arrays have length 3, an index above 2 throws.
     */
    String[] priceLabels = new String[3];
    long[] costValues = new long[3];

    /**
     * Only the client that matches marketType is created: iabHelper for 4, and the three iab
     * clients below for 5, 8 and 9. The other clients stay null.
     */
    private marketbilling.BillingClient iabHelper;

    BillingClient marketClientFive;
    BillingClient marketClientEight;
    BillingClient marketClientNine;

    /**
     * productId starts as the index-0 SKU for the market and is replaced after a discount check.
     * The purchase listeners compare the returned SKU against it.
     */
    String productId = "";

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The market 4 connection handlers only log. Returning null satisfies the Kotlin Unit return
     * type that the callback API expects.
     */
    private Unit onConnected() {
        Log.d("POOOOOOLaki", getString(R.string.general_service_connection_connected_text));
        return null;
    }

    private Unit onConnectionFailed(Throwable error) {
        Log.d("POOOOOOLaki", getString(R.string.general_service_connection_failed_text));
        return null;
    }

    private Unit onDisconnected() {
        Log.d("POOOOOOLaki", getString(R.string.general_service_connection_not_connected_text));
        return null;
    }

    /**
     * setupConnectionCallbacks is handed to connect as a function and registers the three logging
     * handlers on the setup object it receives.
     */
    private Unit setupConnectionCallbacks(ConnectionCallbacks setup) {
        setup.onConnected(this::onConnected);
        setup.onFailed(this::onConnectionFailed);
        setup.onDisconnected(this::onDisconnected);
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_direct_activity);

        // The dialog is built before the branch below because both the deep-link path and the
        // button handlers show it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(PurchaseStartActivity.this);
            progressDialog.setMessage(getString(R.string.صبر_کنید));
            progressDialog.setCancelable(false);
            progressDialog.setInverseBackgroundForced(false);
        }

        //start for checking if this is first instance or redirection
        Uri uri = getIntent().getData();
        // The result query parameter decides the outcome. "38" with q shows a test message, and
        // "0" with q runs verification. Any other value maps to one of several failure strings and
        // finishes: "1", "2" and "3" each have their own string, and anything else gets the last
        // one. If result is absent, nothing runs and only the cancel button remains usable.
        if (uri != null) {
            // tempUserInfo was saved by the payment click as name$mobile$ before the browser was
            // opened.
            String userInfo = G.prefs.getString("tempUserInfo", "");
            Uri intentData = getIntent().getData();
            if (intentData != null) {
                String resultStr = intentData.getQueryParameter("result");
                String infoStr = intentData.getQueryParameter("q");
                if (resultStr != null) {
                    Log.d("Payyy", resultStr);
                    if (resultStr.equals("38") && infoStr != null) {
                        AppUtils.showMessageDialogAndFinish(this, "تست با موفقیت انجام شد: " + infoStr, true);
                        return;
                    } else {
                        if (resultStr.equals("0") && infoStr != null) {
                            progressDialog.show();
                            // Every ^PLUS^ marker in q is turned back into a plus sign before the
                            // code is sent for verification.
                            new VerifyPaymentTask().execute(userInfo, infoStr.replace("^PLUS^", "+"));
                        } else {
                            AppUtils.showMessageDialogAndFinish(this, getString(
                                    resultStr.equals("1") ? R.string.تلاش_مجدد : (
                                            resultStr.equals("2") ? R.string.هدیه_خرید_تکمیل_نشد : (
                                                    resultStr.equals("3") ? R.string.هدیه_خرید_خطا : R.string.هدیه_خرید_نامشخص
                                            )
                                    )
                            ), true);
                        }
                    }
                }
            }
        } else {
            //start for showing payment
            Bundle extras = getIntent().getExtras();

            // These defaults are overwritten from the extras. A launch with no extras and no data
            // finishes at once.
            String discountResult = "";
            String userInfo = ":";

            marketType = 0;
            if (extras != null) {
                marketType = extras.getInt("market", 0);
                // The index-0 SKU is used until a discount check changes it. getProductCode
                // returns "" for market 2 and for unknown markets.
                productId = getProductCode(0, marketType);
                discountResult = extras.getString("AmountInfo", "");
                userInfo = extras.getString("userInfo", ":");
            } else {
                finish();
                return;
            }

            amountView = findViewById(R.id.amount);

            // AmountInfo must be in the form labels:costs, with three comma-separated values on
            // each side. For example, "A,B,C:1000,800,700" gives priceLabels {A,B,C} and
            // costValues {1000,800,700}.
            String[] discountDecoded = discountResult.split(":");
            String[] labels = discountDecoded[0].split(",");
            priceLabels = labels;
            costValues[0] = Long.parseLong(discountDecoded[1].split(",")[0]);
            costValues[1] = Long.parseLong(discountDecoded[1].split(",")[1]);
            costValues[2] = Long.parseLong(discountDecoded[1].split(",")[2]);

            // This message is built in the same caret form the server returns, so
            // handleDiscountMessage accepts it and does not finish the activity. A "-" label means
            // no price text is shown, giving "109^10^0^^".
            String codeMessage = labels[0].equals("-") ? "109^10^0^^" : "109^10^0^" + "هزینه فعالسازی " + labels[0] + "^" + costValues[0];
            switch (marketType) {
                case 5:
                    // The startSetup callbacks are empty, so the setup result is ignored here. A
                    // client that is not ready shows up only when launchPurchaseFlow throws in the
                    // payment click.
                    marketClientFive = new BillingClient(PurchaseStartActivity.this, publicKeys[marketType]);
                    marketClientFive.startSetup(acknowledgePurchaseResponseMarketFive -> {
                    });
                    break;
                case 8:
                    marketClientEight = new BillingClient(PurchaseStartActivity.this, publicKeys[marketType]);
                    marketClientEight.startSetup(acknowledgePurchaseResponseMarketEight -> {
                    });
                    break;
                case 4:
                    final ServiceConfig iabParameters =
                            new ServiceConfig(new ServiceOptions.Builder(
                                    publicKeys[marketType]
                            ), true);
                    // The market 4 client uses the application context. connect returns the
                    // controller whose state the payment click checks.
                    iabHelper = new marketbilling.BillingClient(getApplicationContext(), iabParameters);
                    purchaseController = iabHelper.connect(this::setupConnectionCallbacks);
                    break;
                case 9:
                    marketClientNine = new BillingClient(PurchaseStartActivity.this, publicKeys[marketType]);
                    marketClientNine.startSetup(acknowledgePurchaseResponseMarketNine -> {
                    });
                    break;
            }
            // With showToast false, this call shows nothing. It only confirms the caret prefix,
            // and the prefix always matches here.
            handleDiscountMessage(codeMessage, false);

            detectButton = findViewById(R.id.detecting);

            giftNameView = findViewById(R.id.GiftFullName);
            giftMobileView = findViewById(R.id.GiftMobile);
            discountView = findViewById(R.id.edtDiscount);

            // userInfo is expected as name:mobile. The default ":" splits into an empty array, so
            // index 0 throws and the catch writes "--" into both fields. Either way the fields are
            // hidden, so their values come only from the extras.
            try {
                giftNameView.setText(userInfo.split(":")[0]);
                giftMobileView.setText(userInfo.split(":")[1]);

                giftNameView.setVisibility(View.GONE);
                giftMobileView.setVisibility(View.GONE);
            } catch (Exception e) {
                giftNameView.setText("--");
                giftMobileView.setText("--");

                giftNameView.setVisibility(View.GONE);
                giftMobileView.setVisibility(View.GONE);
            }

            final Button btnGift = findViewById(R.id.payment);
            btnGift.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                final public void onClick(View v) {

                    // The click copies the current field text into the holders that the later
                    // tasks read.
                    giftNameInput[0] = giftNameView.getText().toString();
                    giftMobileInput[0] = giftMobileView.getText().toString();
                    discountCodeInput[0] = discountView.getText().toString();

                    if (!NetworkChecker.isConnected(G.appContext)) {
                        Toast.makeText(G.appContext, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The checks run in order: the name must be at least 5 characters and the
                    // mobile exactly 11. A "--" name from the catch above fails the first check.
                    if (giftNameInput[0].length() < 5) {
                        AppUtils.showMessageDialogAndFinish(PurchaseStartActivity.this, getString(R.string.هدیه_تکمیل_اطلاعات), false);
                        return;
                    } else if (giftMobileInput[0].length() != 11) {
                        AppUtils.showMessageDialogAndFinish(PurchaseStartActivity.this, getString(R.string.هدیه_ورود_موبایل), false);
                        return;
                    } else if (giftNameInput[0].equals("3g2291")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse("http://billing.example/FinalPay.aspx?test=1234"));
                        startActivity(myIntent);
                        finish();
                        return;
                    } else {
                        // Once the fields pass validation they are locked, and nothing in this
                        // class enables them again.
                        giftNameView.setEnabled(false);
                        giftMobileView.setEnabled(false);
                        discountView.setEnabled(false);

                        // tempUserInfo uses $ separators and is read back as userInfo in the
                        // deep-link branch. ReagentCode is later sent by handleSetResult, but only
                        // when AcceptReagent is true.
                        G.prefs.edit()
                                .putString("tempUserInfo", giftNameInput[0] + "$" + giftMobileInput[0] + "$")
                                .putString("ReagentCode", discountCodeInput[0])
                                .apply();

                        switch (marketType) {
                            case 2:
                                progressDialog.show();
                                // The market 2 request payload is discount$name$mobile$by:DevProd
                                // followed by the request code, and the reply is handled in
                                // OpenSabaPayTask.onPostExecute.
                                new OpenSabaPayTask().execute(discountCodeInput[0] + "$" + giftNameInput[0] + "$" + giftMobileInput[0] + "$by:DevProd" + G.activityRequestCode);
                                break;
                            case 4:
                                // Market 4 buys only when the controller is connected, and
                                // otherwise the click does nothing visible. The purchase result
                                // arrives through onActivityResult under requestCodes[4], and the
                                // flow callbacks here only log.
                                if (purchaseController.getState() == ConnectionStatus.State.CONNECTED) {
                                    iabHelper.purchaseProduct(
                                            PurchaseStartActivity.this,
                                            new PurchaseRequest(
                                                    productId,
                                                    requestCodes[marketType],
                                                    placeholders[marketType],
                                                    ""
                                            ),
                                            result -> {
                                                result.onFlowBegan(() -> {
                                                    Log.d("POOOOOOLaki", getString(R.string.general_purchase_flow_began_message));
                                                    return null;
                                                });
                                                result.onFailed(error -> {
                                                    Log.d("POOOOOOLaki", getString(R.string.general_purchase_failed_message));
                                                    return null;
                                                });
                                                return null;
                                            }
                                    );
                                }
                                break;
                            case 5:
                                // Markets 5, 8 and 9 start the store flow with
                                // requestCodes[marketType] and their own listener. Any exception
                                // thrown while launching shows the purchase-error dialog.
                                try {
                                    marketClientFive.launchPurchaseFlow(PurchaseStartActivity.this, productId, requestCodes[marketType], callbackFive, placeholders[marketType]);
                                } catch (Exception e) {
                                    AppUtils.showMessageDialogAndFinish(PurchaseStartActivity.this, getString(R.string.خطا_در_فرآیند_خرید), false);
                                }
                                break;
                            case 8:
                                try {
                                    marketClientEight.launchPurchaseFlow(PurchaseStartActivity.this, productId, requestCodes[marketType], callbackEight, placeholders[marketType]);
                                } catch (Exception e) {
                                    AppUtils.showMessageDialogAndFinish(PurchaseStartActivity.this, getString(R.string.خطا_در_فرآیند_خرید), false);
                                }
                                break;
                            case 9:
                                try {
                                    marketClientNine.launchPurchaseFlow(PurchaseStartActivity.this, productId, requestCodes[marketType], callbackNine, placeholders[marketType]);
                                } catch (Exception e) {
                                    AppUtils.showMessageDialogAndFinish(PurchaseStartActivity.this, getString(R.string.خطا_در_فرآیند_خرید), false);
                                }
                                break;
                        }
                    }
                }
            });

            detectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                final public void onClick(View v) {
                    if (!NetworkChecker.isConnected(G.appContext)) {
                        Toast.makeText(G.appContext, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
                    } else {
                        progressDialog.show();
                        new ApplyDiscountTask().execute(discountView.getText().toString().trim());
                    }
                }
            });
        }

        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * handleDiscountMessage turns carets into @ and splits on them. Field 2 equal to "0" means the
     * code is invalid, and any other value means it is valid; for example, "109^10^2^ x" gives
     * fields 109, 10, 2 and " x" and shows the valid toast. A message without the 109^10^ prefix
     * finishes the activity.
     */
    private void handleDiscountMessage(String codeMessage, boolean showToast) {
        if (codeMessage.startsWith("109^10^")) {
            String[] decomposedMessage = codeMessage.replace("^", "@").split("@");
            if (showToast) {
                if (decomposedMessage[2].equals("0")) { //::CODE INVALID
                    Crouton.makeText(this, getString(R.string.کدتخفیف_نامعتبر), G.errorToastStyle).show();
                } else {
                    Crouton.makeText(this, getString(R.string.کدتخفیف_معتبر), G.secondaryToastStyle).show();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * The market 5 listener returns early, hiding the dialog, when the client is missing or the
     * result failed. It activates only a SKU equal to productId, sending ActivateCodeTask the
     * market, package name, product, token, "0" and "0".
     */
    BillingClient.OnIabPurchaseFinishedListener callbackFive = new BillingClient.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(iab.Purchase result, OwnedPurchase info) {
            if (marketClientFive == null || result.isFailure() || !isFiveResultValid(info)) {
                progressDialog.hide();
                return;
            }

            final String sku = info.getSku();
            if (sku.equals(productId)) {
                new ActivateCodeTask().execute(new String[]{"5", getPackageName(), productId, info.getToken(), "0", "0"});
            }
        }
    };

    boolean isFiveResultValid(OwnedPurchase info) {
        String version = info.getDeveloperPayload();
        return version.equals(unusedText) || version.length() > 0;
    }

    /**
     * This listener follows the same steps for market 8, with "8" as the first activation
     * parameter.
     */
    BillingClient.OnIabPurchaseFinishedListener callbackEight = new BillingClient.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(iab.Purchase result, OwnedPurchase info) {
            if (marketClientEight == null || result.isFailure() || !isEightResultValid(info)) {
                progressDialog.hide();
                return;
            }

            final String sku = info.getSku();
            if (sku.equals(productId)) {
                new ActivateCodeTask().execute(new String[]{"8", getPackageName(), productId, info.getToken(), "0", "0"});
            }
        }
    };

    boolean isEightResultValid(OwnedPurchase info) {
        String version = info.getDeveloperPayload();
        return version.equals(unusedText) || version.length() > 0;
    }

    /**
     * This listener follows the same steps for market 9, with "9" as the first activation
     * parameter.
     */
    BillingClient.OnIabPurchaseFinishedListener callbackNine = new BillingClient.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(iab.Purchase result, OwnedPurchase info) {
            if (marketClientNine == null || result.isFailure() || !isNineResultValid(info)) {
                progressDialog.hide();
                return;
            }

            final String sku = info.getSku();
            if (sku.equals(productId)) {
                new ActivateCodeTask().execute(new String[]{"9", getPackageName(), productId, info.getToken(), "0", "0"});
            }
        }
    };

    boolean isNineResultValid(OwnedPurchase info) {
        String version = info.getDeveloperPayload();
        return version.equals(unusedText) || version.length() > 0;
    }

    /**
     * VerifyPaymentTask takes params userInfo and verifyCode and returns {Boolean success, String
     * message}. The first reply must start with "110," and have status 10 or 11 in field 1; field
     * 2 is then the token. The token is passed to verifyActive, and if that reply has the same
     * status, to submitActive. Any other status goes straight to parseResponse.
     */
    private class VerifyPaymentTask extends AsyncTask<String, Void, Object[]> {
        @Override
        protected Object[] doInBackground(String... params) { //params: userInfo,verifyCode
            String outputMessage;
            // info joins the name, the mobile, "-" and G.tertiaryText with &.
            String info = giftNameInput[0] + '&' + giftMobileInput[0] + "&-&" + G.tertiaryText;

            outputMessage = requestDirectActive(
                    G.activityRequestCode,
                    params[0],
                    params[1],
                    G.fallbackText,
                    info
            );

            if (outputMessage == null) {
                return new Object[]{false, "مشکل در تجزیه اطلاعات"};
            }

            // Once the server has answered, currentMarket and tempUserInfo are cleared whatever
            // the outcome.
            final SharedPreferences.Editor cleaner = G.prefs.edit().remove("currentMarket").remove("tempUserInfo");
            cleaner.apply();

            if (outputMessage.startsWith("110,")) {
                String[] outputStrings = outputMessage.split(",");
                String token;
                // For example, a reply "110,10,ABC" gives the token ABC.
                if (outputStrings[1].equals("10") || outputStrings[1].equals("11")) {
                    token = outputStrings[2];
                } else {
                    return PurchaseDrarariaActivity.parseResponse(outputMessage, PurchaseStartActivity.this);
                }

                outputMessage = verifyActive(
                        G.activityRequestCode,
                        params[0],
                        G.fallbackText,
                        info,
                        token
                );

                // Only a verifyActive reply with status 10 or 11 reaches submitActive, and
                // submitActive's reply is what gets parsed.
                outputStrings = outputMessage.split(",");
                if (outputStrings[1].equals("10") || outputStrings[1].equals("11")) {
                    outputMessage = submitActive(
                            G.activityRequestCode,
                            params[0],
                            G.fallbackText,
                            info,
                            token
                    );
                } else {
                    return PurchaseDrarariaActivity.parseResponse(outputMessage, PurchaseStartActivity.this);
                }

                return PurchaseDrarariaActivity.parseResponse(outputMessage, PurchaseStartActivity.this);
            }

            // A first reply that does not start with "110," is reported as if the server had
            // returned status 20.
            return PurchaseDrarariaActivity.parseResponse("110,20,", PurchaseStartActivity.this);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            progressDialog.hide();

            // On success, setResult 2 is stored, and handleSetResult prefers a positive stored
            // value over the returned result code.
            if ((boolean) result[0]) {
                G.smartNahjEnabled = true;
                G.prefs.edit().putInt("setResult", 2).apply();
                finish();
            } else {
                G.prefs.edit().putInt("setResult", 0).apply();
                AppUtils.showMessageDialogAndFinish(PurchaseStartActivity.this, (String) result[1], true);
            }
        }
    }

    /**
     * Only a reply starting with "106,10" is acted on. In that reply, field 2 is AcceptReagent,
     * field 3 is the cart id and field 4 is the cost. For example, "106,10,true,77,5000" stores
     * CartID 77, CostPaid 5000 and currentMarket 2, then opens the payment page for cart 77.
     */
    private class OpenSabaPayTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return saleDirectRequest(
                    G.activityRequestCode,
                    G.fallbackText,
                    G.tertiaryText,
                    params[0]
            );
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.startsWith("106,10")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                G.prefs.edit()
                        .putString("CartID", result.split(",")[3])
                        .putBoolean("AcceptReagent", Boolean.parseBoolean(result.split(",")[2]))
                        .putLong("CostPaid", Long.parseLong(result.split(",")[4]))
                        .putInt("currentMarket", 2)
                        .apply();
                intent.setData(Uri.parse("http://billing.example/SabaPay.aspx?MID=2&CID=" + result.split(",")[3]));
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * ConfirmCartTask takes params result code, mode and a "cartId,cost,reagent" string. A reply
     * starting with "0" returns the result code and clears the four cart keys; any other reply
     * returns 0 and leaves the keys in place.
     */
    private class ConfirmCartTask extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            int returnValue = 0;

            int result = Integer.parseInt(params[0]);
            int mode = Integer.parseInt(params[1]);
            String cartId = params[2];

            String outputString = setDeviceActiveModeByProfile(
                    G.activityRequestCode,
                    G.fallbackText,
                    result,
                    mode,
                    cartId
            );

            if (outputString.startsWith("0")) {
                returnValue = Integer.parseInt(params[0]);

                final SharedPreferences.Editor cleaner = G.prefs.edit().remove("AcceptReagent").remove("ReagentCode").remove("CartID").remove("CostPaid");
                cleaner.apply();
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The activation state is saved whatever the server answered, and a failed
            // confirmation saves 0.
            MahsulatActivity.saveActivationState(result);
            finish();
        }
    }

    /**
     * ActivateCodeTask passes its six strings (market, package, product, token, "0", "0") to
     * validatePurchase. A first element of "0" means success, and the second element is then
     * stored as setResult; any other first element is shown after the error text.
     */
    private class ActivateCodeTask extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            return validatePurchase(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            if (result[0].equals("0")) { //successful
                G.smartNahjEnabled = true;
                G.prefs.edit().putInt("setResult", Integer.parseInt(result[1])).apply();
                finish();
            } else { //in case of invalid payment show message
                G.prefs.edit().putInt("setResult", 0).apply();
                AppUtils.showMessageDialogAndFinish(PurchaseStartActivity.this, getString(R.string.Saba_active_code100) + " " + result[0], true);
            }
        }
    }

    /**
     * ApplyDiscountTask asks getAmount about the entered code. For markets up to 3, the reply is
     * used unchanged. For higher markets, caret field 2 is a discount index that selects the SKU,
     * cost and label. For example, index 2 picks SKU 2 and costValues[2] and sets AcceptReagent,
     * because only index 2 sets it.
     */
    private class ApplyDiscountTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... discountCode) {
            return getAmount(G.activityRequestCode, discountCode[0], 2);
        }

        @Override
        protected void onPostExecute(String result) {
            String codeMessage;
            int discountCode;
            if (marketType <= 3) {
                codeMessage = result;
            } else {
                String[] message = result.replace("^", "@").split("@");
                discountCode = Integer.parseInt(message[2]);
                productId = getProductCode(discountCode, marketType);

                // The message is rebuilt with the 109^10^ prefix so handleDiscountMessage shows it
                // as valid or invalid instead of finishing.
                codeMessage = "109^10^" + discountCode + "^" + " " + (priceLabels[0].equals("-") ? "" : getString(R.string.هزینه) + ": " + priceLabels[0]);

                G.prefs.edit()
                        .putBoolean("AcceptReagent", discountCode == 2)
                        .putInt("currentMarket", marketType)
                        .putLong("CostPaid", costValues[discountCode])
                        .apply();

                // The discount label is appended only for a nonzero index whose label is not "-".
                if (discountCode > 0)
                    codeMessage += (priceLabels[discountCode].equals("-") ? "" : "\n" + getString(R.string.تخفیف) + ": " + priceLabels[discountCode]);
            }

            handleDiscountMessage(codeMessage, true);
            progressDialog.hide();
        }
    }

    /**
     * getProductCode looks up the SKU for the market at index code. A code outside the array's
     * range throws, and a market without a case returns "".
     */
    private String getProductCode(int code, int market) {
        switch (market) {
            case 5:
                return PLAY_SKUS[code];
            case 8:
                return MYKET_SKUS[code];
            case 4:
                return SMART_NAHJ_SKUS[code];
            case 9:
                return PREMIUM_SKUS[code];
        }
        return "";
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A requestCodes[4] result goes to the market 4 client, and only its success path
        // activates, using the returned purchase token. Cancel and failure only log.
        if (requestCode == requestCodes[4]) {
            iabHelper.onActivityResult(
                    requestCode,
                    resultCode,
                    data,
                    new Function1<PurchaseCallbacks, Unit>() {
                        @Override
                        public Unit invoke(PurchaseCallbacks result) {
                            result.onSucceeded(purchaseInfo -> {
                                Log.d("POOOOOOLaki", getString(R.string.general_purchase_succeed_message));
                                new ActivateCodeTask().execute(new String[]{
                                        "4",
                                        getPackageName(),
                                        productId,
                                        purchaseInfo.getPurchaseToken(),
                                        "0",
                                        "0"
                                });
                                return null;
                            });
                            result.onCancelled(() -> {
                                Log.d("POOOOOOLaki", getString(R.string.general_purchase_cancelled_message));
                                return null;
                            });
                            result.onFailed(error -> {
                                Log.d("POOOOOOLaki", getString(R.string.general_purchase_failed_message));
                                return null;
                            });
                            return null;
                        }
                    }
            );
        } else if ((requestCode != requestCodes[5] || marketClientFive.handleActivityResult(requestCode, resultCode, data)) && (requestCode != requestCodes[8] || marketClientEight.handleActivityResult(requestCode, resultCode, data)) && (requestCode != requestCodes[9] || marketClientNine.handleActivityResult(requestCode, resultCode, data))) {
            if (requestCode == 10) {
                handleSetResult(resultCode);
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * handleSetResult removes setResult before anything else so the stored value is used only
     * once. For example, a stored 2 with resultCode -3 gives 2, so ConfirmCartTask runs and the
     * activity finishes at once. A stored 0 with resultCode -1 gives -1, so nothing is sent.
     */
    private void handleSetResult(int resultCode) {
        int tempSetResult = G.prefs.getInt("setResult", 0) > 0 ? G.prefs.getInt("setResult", 0) : resultCode; //a stored result takes precedence over the returned one
        G.prefs.edit().remove("setResult").apply();

        if (tempSetResult > 0) {
            String reagentCode = "";
            if (G.prefs.getBoolean("AcceptReagent", false)) {
                reagentCode = G.prefs.getString("ReagentCode", "");
            }

            // The third parameter joins the cart id, the cost and the referral code. For example,
            // it is "77,5000," when AcceptReagent is false.
            new ConfirmCartTask().execute(new String[]{String.valueOf(tempSetResult), "2", G.prefs.getString("CartID", "") + "," + G.prefs.getLong("CostPaid", 0) + "," + reagentCode});
            if (resultCode == -3)
                finish();
        }
    }

    @Override
    public void onDestroy() {
        // Only the market 4 controller is disconnected here, and the other clients are not
        // released in this method.
        if (purchaseController != null) {
            purchaseController.disconnect();
        }
        super.onDestroy();
    }
}
