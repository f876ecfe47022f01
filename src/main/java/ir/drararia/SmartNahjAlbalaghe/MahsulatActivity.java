/*
 * Lists a fixed catalog of products in a ListView and drives activation of the app through several
 * sales channels. Either purchase button starts PrepareTask, which asks the license server for a
 * sale mode. That mode either opens ActivationActivity, re-checks an earlier activation
 * (SaleStatusTask), or queries an in-app billing helper or the service-based BillingClient for
 * existing purchases. A purchase that is found goes to PurchaseTask for server validation, then to
 * ReportSaleTask and saveActivationState, which stores the activation flag in G.prefs and hides
 * the purchase controls. The static instance and static views let the static saveActivationState
 * reach the screen, and isNew records which button started the flow for the later callbacks. When
 * onCreate finds a stored cart id, RecoverCartTask tries to finish that interrupted direct sale.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ProductListAdapter;
import app.audio.LoadingDialog;
import app.audio.Product;
import app.common.AppUtils;
import app.common.NetworkChecker;

import marketbilling.BillingClient;
import marketbilling.BillingService;
import marketbilling.ConnectionStatus;

import marketcallbacks.ConnectionCallbacks;
import marketcallbacks.PurchaseQueryCallbacks;

import paymentconfig.ServiceConfig;
import paymentconfig.ServiceOptions;

import marketentities.PurchaseInfo;

import kotlin.jvm.functions.Function1;

import iab.ProductCatalog;
import iab.Purchase;

import ir.drararia.Purchase.PurchaseDrarariaActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import license.LicenseActivity;
import license.PaymentHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class MahsulatActivity extends Activity {
	/**
	 * Set in onCreate; saveActivationState and PurchaseTask use it as the anchor for Crouton
	 * messages, so it must point at a live instance before either runs.
	 */
	public static Activity instance = null;
	/**
	 * Kept from bindBazaarService so onServiceConnected can check the connection state before
	 * asking for purchases.
	 */
	private BillingService serviceConnection;
	private BillingClient billingClient;
	ProductListAdapter productAdapter;
	ArrayList<Product> products;
	/**
	 * Static so the static saveActivationState can hide them once activation succeeds.
	 */
	static Button btnPurchaseNow, btnPurchaseLast;
	static TextView txtActivationLabel, txtActivationDetailLabel;
	iab.BillingClient bazaarHelper;
	/**
	 * Set only by onCodeEntered. While it is true, each inventory listener takes its third branch
	 * and queries products instead of running the activation path, and that branch clears it
	 * again.
	 */
	public static boolean pendingMarketCheck;
	Activity activity = this;
	public LoadingDialog progressDialog;
	/**
	 * True when btnPurchaseNow started the flow and false for btnPurchaseLast. openActivation,
	 * PurchaseTask and the listeners read it later to choose between opening ActivationActivity
	 * and showing a message and finishing.
	 */
	boolean isNew = true;
	iab.BillingClient myketHelper;
	iab.BillingClient cafeHelper;
	/**
	 * Filled only when PrepareTask's reply has exactly four parts; openActivation forwards them as
	 * extras.
	 */
	String fullName = "", mobile = "";
	boolean hasUserInfo = false;
	/**
	 * Digits tapped on txtForConsume2 collect here; it only grows and is never cleared in this
	 * class.
	 */
	String typedCode = "";
	LinearLayout panRight, panLeft, panUp, panBottom;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets ViewPump intercept view inflation for every view in this
		// activity.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// View.setBackgroundResource skips the work when given the id it already holds, so each
		// panel is first cleared with 0 to make the drawable reload for the new configuration.
		panRight.setBackgroundResource(0);
		panRight.setBackgroundResource(R.drawable.bg6_6);
		panLeft.setBackgroundResource(0);
		panLeft.setBackgroundResource(R.drawable.bg4_4);
		panUp.setBackgroundResource(0);
		panUp.setBackgroundResource(R.drawable.bg2_2);
		panBottom.setBackgroundResource(0);
		panBottom.setBackgroundResource(R.drawable.bg8_8);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView so the window flags apply to the first layout pass.
		if (G.fullscreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mahsulat_activity);
		// A null G.fallbackText is the cue to call SplashActivity.reportNetworkInfo before any
		// task below reads it.
		if (G.fallbackText == null)
			SplashActivity.reportNetworkInfo();

		// Published before any task starts, because saveActivationState and the Crouton calls
		// resolve the screen through this static.
		instance = this;

		// Several later tasks show, hide and change the message of this one shared dialog, so it
		// is created once up front.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessage(getString(R.string.صبر_کنید));
			progressDialog.setCancelable(false);
			progressDialog.setInverseBackgroundForced(false);
		}

		panRight = (LinearLayout) findViewById(R.id.panRight);
		panLeft = (LinearLayout) findViewById(R.id.panLeft);
		panUp = (LinearLayout) findViewById(R.id.panUp);
		panBottom = (LinearLayout) findViewById(R.id.panBottom);

		// Each Product takes a logo name, a target (a web address for the first entry and a
		// package name for the rest), a title and a description; the order added is the order
		// shown.
		products = new ArrayList<Product>();
		products.add(new Product(
				"logo_sd",
				"http://shop.store.example/Cart2.aspx",
				"\u0628\u0633\u062a\u0647 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0647\u0645\u0631\u0627\u0647\u061b \u06a9\u0627\u0631\u062a \u062d\u0627\u0641\u0638\u0647 (MicroSD)",
				"\u062a\u0645\u0627\u0645 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u0635\u0648\u062a\u06cc \u0627\u0646\u062f\u0631\u0648\u06cc\u062f\u06cc \u0646\u06cc\u0627\u0632\u0645\u0646\u062f \u062f\u0627\u0646\u0644\u0648\u062f \u062d\u062c\u0645\u06cc \u0627\u0632 \u0641\u0627\u06cc\u0644 \u0647\u0627 \u0647\u0633\u062a\u0646\u062f. \u0627\u0632 \u0633\u0648\u06cc \u062f\u06cc\u06af\u0631\u060c \u0627\u06cc\u0646 \u0641\u0627\u06cc\u0644 \u0647\u0627 \u0641\u0636\u0627\u06cc \u0642\u0627\u0628\u0644 \u062a\u0648\u062c\u0647\u06cc \u0631\u0627 \u0646\u06cc\u0632 \u0628\u0647 \u062e\u0648\u062f \u0627\u062e\u062a\u0635\u0627\u0635 \u0645\u06cc \u062f\u0647\u0646\u062f. \u00ab\u0641\u0631\u0648\u0634\u06af\u0627\u0647 \u0646\u0645\u0648\u0646\u0647\u00bb \u0628\u0627 \u0645\u062d\u0635\u0648\u0644\u06cc \u062c\u062f\u06cc\u062f\u060c \u0627\u06cc\u0646 \u0632\u062d\u0645\u062a \u0647\u0627 \u0648 \u0645\u0634\u06a9\u0644\u0627\u062a \u0627\u062d\u062a\u0645\u0627\u0644\u06cc \u0622\u0646 \u0631\u0627 \u0627\u0632 \u067e\u06cc\u0634 \u0631\u0648\u06cc \u0634\u0645\u0627 \u0628\u0631\u062f\u0627\u0634\u062a\u0647 \u0627\u0633\u062a \u0648 \u0647\u0632\u06cc\u0646\u0647 \u0647\u0627\u06cc \u0634\u0645\u0627 \u0631\u0627 \u0646\u06cc\u0632 \u06a9\u0627\u0647\u0634 \u0686\u0634\u0645\u06af\u06cc\u0631\u06cc \u062f\u0627\u062f\u0647 \u0627\u0633\u062a \u0648 \u062f\u06cc\u06af\u0631 \u0646\u06cc\u0627\u0632\u06cc \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0647\u0645 \u0646\u062e\u0648\u0627\u0647\u06cc\u062f \u062f\u0627\u0634\u062a.\n\n\u0627\u0632 \u0627\u06cc\u0646 \u067e\u0633 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0647\u0645\u06c0 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0631\u0627 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627 \u0635\u0648\u062a \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0622\u0646\u0647\u0627 \u0628\u0647 \u0635\u0648\u0631\u062a \u06cc\u06a9\u062c\u0627\u060c \u0628\u0631 \u0631\u0648\u06cc \u06cc\u06a9 \u062d\u0627\u0641\u0638\u06c0 \u062c\u0627\u0646\u0628\u06cc \u0648 \u0628\u0627 \u0642\u06cc\u0645\u062a\u06cc \u0628\u0627\u0648\u0631\u0646\u06a9\u0631\u062f\u0646\u06cc \u062a\u0647\u06cc\u0647 \u06a9\u0646\u06cc\u062f. \u062e\u0631\u06cc\u062f \u0622\u0633\u0627\u0646 \u0628\u0627 \u06cc\u06a9 \u067e\u0631\u062f\u0627\u062e\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc..."));
		products.add(new Product(
				"logo_mafatih",
				"ir.drararia.SmartMafatih",
				"\u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0645\u0646\u062a\u062e\u0628 \u0645\u0641\u0627\u062a\u06cc\u062d",
				" \u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0645\u06c0 \u0642\u0633\u0645\u062a \u0647\u0627\u06cc \u0645\u0639\u0631\u0648\u0641 \u0648 \u067e\u0631\u0627\u0633\u062a\u0641\u0627\u062f\u06c0 \u06a9\u062a\u0627\u0628 \u0634\u0631\u06cc\u0641 \u0645\u0641\u0627\u062a\u06cc\u062d \u0627\u0644\u062c\u0646\u0627\u0646 \u0628\u0647 \u0635\u0648\u0631\u062a \u0635\u0648\u062a\u06cc \u0648 \u0628\u0627 \u0648\u06cc\u0698\u06af\u06cc \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u062f\u0631 \u0627\u062e\u062a\u06cc\u0627\u0631 \u0634\u0645\u0627 \u0642\u0631\u0627\u0631 \u062f\u0627\u0631\u062f. \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0628\u06cc\u0634 \u0627\u0632 360 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u0627\u0632 50 \u0645\u062f\u0627\u062d\u060c \u062a\u0646\u0648\u0639 \u0648 \u0642\u062f\u0631\u062a \u0627\u0646\u062a\u062e\u0627\u0628 \u0628\u0627\u0644\u0627\u06cc\u06cc \u0628\u0647 \u0634\u0645\u0627 \u0645\u06cc \u062f\u0647\u062f. \n\u062a\u0645\u0627\u0645 \u0635\u0648\u062a \u0647\u0627 \u0628\u0627 \u0645\u062a\u0646 \u0627\u0635\u0644\u06cc \u0647\u0645\u0627\u0647\u0646\u06af \u0627\u0646\u062f \u0648 \u0628\u0627 \u0644\u0645\u0633 \u06a9\u0631\u062f\u0646 \u0647\u0631 \u0639\u0628\u0627\u0631\u062a\u060c \u0635\u0648\u062a \u062f\u0639\u0627 \u0627\u0632 \u0627\u0648\u0644 \u0641\u0631\u0627\u0632 \u0622\u0646 \u0639\u0628\u0627\u0631\u062a \u067e\u062e\u0634 \u0645\u06cc \u0634\u0648\u062f\u061b \u0648 \u062f\u0631 \u067e\u0627\u06cc\u06cc\u0646 \u0635\u0641\u062d\u0647\u060c \u062a\u0631\u062c\u0645\u06c0 \u0641\u0631\u0627\u0632 \u062f\u0631 \u062d\u0627\u0644 \u067e\u062e\u0634 \u0631\u0627 \u0645\u06cc \u0628\u06cc\u0646\u06cc\u062f.  \n- \u0635\u0648\u062a \u0645\u0646\u062a\u062e\u0628 \u0628\u06cc\u0634 \u0627\u0632 150 \u062f\u0639\u0627 \u0648 \u0632\u06cc\u0627\u0631\u062a \u0627\u0632 \u06a9\u062a\u0627\u0628 \u0634\u0631\u06cc\u0641 \u0645\u0641\u0627\u062a\u06cc\u062d \u0627\u0644\u062c\u0646\u0627\u0646\n-  \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0628\u06cc\u0634 \u0627\u0632 360 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u0627\u0632 50 \u0645\u062f\u0627\u062d\n-  \u0627\u062f\u0639\u06cc\u0647 \u0627\u06cc\u0627\u0645 \u0647\u0641\u062a\u0647\u060c \u0645\u0646\u0627\u062c\u0627\u062a\u060c \u0632\u06cc\u0627\u0631\u062a \u0648 \u0635\u0644\u0648\u0627\u062a \u0627\u0647\u0644 \u0628\u06cc\u062a \u0639\u0644\u06cc\u0647\u0645 \u0627\u0644\u0633\u0644\u0627\u0645 \n-  \u0627\u062f\u0639\u06cc\u0647 \u0645\u0627\u0647\u200c\u0647\u0627\u06cc \u0631\u0645\u0636\u0627\u0646\u060c \u0631\u062c\u0628\u060c \u0634\u0639\u0628\u0627\u0646 \u0648 \u0630\u06cc\u200c\u0627\u0644\u062d\u062c\u0647 \n-  \u0628\u062e\u0634 \u0648\u06cc\u0698\u0647 \u0627\u0645\u0627\u0645 \u0632\u0645\u0627\u0646 (\u0639\u062c\u0644 \u0627\u0644\u0644\u0647 \u062a\u0639\u0627\u0644\u06cc \u0641\u0631\u062c\u0647 \u0627\u0644\u0634\u0631\u06cc\u0641)\n-  \u0627\u0645\u06a9\u0627\u0646 \u0627\u06cc\u062c\u0627\u062f \u0641\u0647\u0631\u0633\u062a \u0634\u062e\u0635\u06cc"));
		products.add(new Product(
				"logo_nahj",
				"ir.drararia.SmartNahjAlbalaghe",
				" \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0646\u0647\u062c \u0627\u0644\u0628\u0644\u0627\u063a\u0647",
				" \u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0645\u062a\u0646 \u06a9\u0627\u0645\u0644 (\u0639\u0631\u0628\u06cc \u0648 \u062a\u0631\u062c\u0645\u0647 \u0641\u0627\u0631\u0633\u06cc) \u06a9\u062a\u0627\u0628 \u06af\u0631\u0627\u0646\u0642\u062f\u0631 \u0646\u0647\u062c \u0627\u0644\u0628\u0644\u0627\u063a\u0647 \u0634\u0627\u0645\u0644: \u062e\u0637\u0628\u0647 \u0647\u0627\u060c \u0646\u0627\u0645\u0647 \u0647\u0627 \u0648 \u062d\u06a9\u0645\u062a \u0647\u0627\u06cc \u0627\u0645\u06cc\u0631\u0627\u0644\u0645\u0624\u0645\u0646\u06cc\u0646(\u0639) \u0628\u0647 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0634\u0645\u0627\u0633\u062a. \n\u0627\u0645\u06a9\u0627\u0646 \u062f\u06cc\u06af\u0631 \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0635\u0648\u062a \u0645\u062a\u0646 \u0639\u0631\u0628\u06cc \u0648 \u062a\u0631\u062c\u0645\u06c0 \u06af\u0648\u06cc\u0627 (\u0627\u0633\u062a\u0627\u062f \u062f\u0634\u062a\u06cc) \u0628\u0631\u0627\u06cc \u062a\u0645\u0627\u0645 \u0645\u062a\u0648\u0646 \u0628\u0627 \u0648\u06cc\u0698\u06af\u06cc \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0627\u0633\u062a. \u0628\u0647 \u06af\u0648\u0646\u0647 \u0627\u06cc \u06a9\u0647 \u0628\u0627 \u0644\u0645\u0633 \u0645\u062a\u0646 \u0647\u0631 \u0642\u0633\u0645\u062a\u060c \u0635\u0648\u062a \u0639\u0631\u0628\u06cc \u0648 \u062a\u0631\u062c\u0645\u0647 \u0641\u0627\u0631\u0633\u06cc \u0622\u0646 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u067e\u062e\u0634 \u0645\u06cc \u06af\u0631\u062f\u062f.\n- \u0627\u0645\u06a9\u0627\u0646 \u0627\u06cc\u062c\u0627\u062f \u0648 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0641\u0647\u0631\u0633\u062a \u0628\u0631\u06af\u0632\u06cc\u062f\u0647 \u0647\u0627\u06cc \u0634\u062e\u0635\u06cc\n- \u0627\u0645\u06a9\u0627\u0646 \u062c\u0633\u062a\u062c\u0648 \u062f\u0631 \u0639\u0646\u0627\u0648\u06cc\u0646 \u0647\u0631 \u0628\u062e\u0634\n- \u0627\u0645\u06a9\u0627\u0646 \u067e\u062e\u0634 \u067e\u06cc\u0648\u0633\u062a\u0647 \u0635\u0648\u062a \u0639\u0631\u0628\u06cc \u0648 \u06cc\u0627 \u062a\u0631\u062c\u0645\u06c0 \u0641\u0627\u0631\u0633\u06cc\n- \u0646\u0645\u0627\u06cc\u0634 \u0647\u0645\u0632\u0645\u0627\u0646 \u062a\u0631\u062c\u0645\u0647 \u0641\u0627\u0631\u0633\u06cc \u0639\u0628\u0627\u0631\u062a\n- \u0627\u0645\u06a9\u0627\u0646 \u0646\u0645\u0627\u06cc\u0634 \u0645\u062a\u0646 \u0639\u0631\u0628\u06cc \u0628\u0627 \u0631\u0633\u0645 \u0627\u0644\u062e\u0637 \u0648 \u0631\u0646\u06af \u0647\u0627\u06cc \u0645\u062e\u062a\u0644\u0641\n- \u0627\u0645\u06a9\u0627\u0646 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u062c\u0632\u0627\u06cc \u0635\u0648\u062a \u0642\u0633\u0645\u062a \u062f\u0644\u062e\u0648\u0627\u0647"));
		products.add(new Product(
				"logo_sahife",
				"ir.drararia.SmartSahife",
				" \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0635\u062d\u06cc\u0641\u0647 \u0633\u062c\u0627\u062f\u06cc\u0647",
				" \u062f\u0639\u0627\u0647\u0627\u06cc \u06af\u0631\u0627\u0646\u0642\u062f\u0631\u06cc \u06a9\u0647 \u0627\u0632 \u062c\u0627\u0646\u0628 \u0627\u0645\u0627\u0645 \u0633\u062c\u0627\u062f(\u0639) \u0631\u0648\u0627\u06cc\u062a \u0634\u062f\u0647 \u0627\u0646\u062f \u0631\u0627 \u062f\u0631 \u06cc\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0628\u0627 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0648 \u0648\u06cc\u0698\u06af\u06cc \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0648 \u0647\u0645\u0631\u0627\u0647  \u0628\u0627 \u062a\u0631\u062c\u0645\u0647 \u06af\u0648\u06cc\u0627\u06cc \u0641\u0627\u0631\u0633\u06cc \u062f\u0631 \u0627\u062e\u062a\u06cc\u0627\u0631 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u06cc\u062f.\n- \u0645\u062a\u0646 \u06a9\u0627\u0645\u0644 \u0635\u062d\u06cc\u0641\u0647 \u0633\u062c\u0627\u062f\u06cc\u0647 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627 \u062a\u0631\u062c\u0645\u0647 \u0634\u06cc\u0648\u0627\u06cc \u0627\u0633\u062a\u0627\u062f \u062d\u0633\u06cc\u0646 \u0627\u0646\u0635\u0627\u0631\u06cc\u0627\u0646\n- \u0645\u062a\u0646 \u06a9\u0627\u0645\u0644 \u0645\u0646\u0627\u062c\u0627\u062a \u062e\u0645\u0633\u0647 \u0639\u0634\u0631+\u0627\u062f\u0639\u06cc\u0647 \u0627\u06cc\u0627\u0645 \u0647\u0641\u062a\u0647 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627 \u062a\u0631\u062c\u0645\u0647\n- \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0635\u0648\u062a \u06a9\u0627\u0645\u0644 \u062a\u0645\u0627\u0645\u06cc \u062f\u0639\u0627\u0647\u0627 \u0628\u0627 \u0635\u062f\u0627\u06cc \u0633\u0647 \u0645\u062f\u0627\u062d\n- \u062a\u0631\u062c\u0645\u06c0 \u06af\u0648\u06cc\u0627(\u0635\u0648\u062a\u06cc) \u0628\u0631\u0627\u06cc \u062a\u0645\u0627\u0645\u06cc \u062f\u0639\u0627\u0647\u0627\n- \u0627\u0645\u06a9\u0627\u0646 \u067e\u062e\u0634 \u067e\u06cc\u0648\u0633\u062a\u0647 \u0635\u0648\u062a \u062f\u0639\u0627 \u0648 \u062a\u0631\u062c\u0645\u06c0 \u0641\u0631\u0627\u0632 \u0645\u0634\u062e\u0635 \u0634\u062f\u0647\u060c \u0641\u0642\u0637 \u0635\u0648\u062a \u062f\u0639\u0627 \u0648 \u06cc\u0627 \u0641\u0642\u0637 \u062a\u0631\u062c\u0645\u0647"));
		products.add(new Product(
				"logo_wordbyword",
				"ir.drararia.AmmaJoz",
				" \u0642\u0644\u0645 \u0647\u0648\u0634\u0645\u0646\u062f \u0642\u0631\u0622\u0646\u06cc (\u06a9\u0644\u0645\u0647 \u0628\u0647 \u06a9\u0644\u0645\u0647) ",
				"\u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0643\u0647 \u0628\u0647 \u0646\u0648\u0639\u06cc \u062e\u0648\u062f\u0622\u0645\u0648\u0632 \u0631\u0648\u062e\u0648\u0627\u0646\u06cc \u0648 \u0631\u0648\u0627\u0646\u062e\u0648\u0627\u0646\u06cc \u06a9\u0644 \u0642\u0631\u0622\u0646 \u0643\u0631\u06cc\u0645 \u0647\u0645 \u0647\u0633\u062a \u0628\u0627 \u0644\u0645\u0633 \u0643\u0631\u062f\u0646 \u0647\u0631 \u0643\u0644\u0645\u0647 \u062f\u0631 \u0645\u062a\u0646\u060c \u0642\u0631\u0622\u0646 \u0628\u0627 \u0642\u0631\u0627\u0626\u062a \u0635\u062d\u06cc\u062d \u067e\u062e\u0634 \u0645\u06cc\u06af\u0631\u062f\u062f. \u0627\u0632 \u0627\u06cc\u0646 \u0648\u06cc\u0698\u06af\u06cc \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0631\u0627\u06cc \u062a\u0635\u062d\u06cc\u062d \u0642\u0631\u0627\u0626\u062a \u062e\u0648\u062f \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0648 \u062e\u0648\u062f\u062a\u0627\u0646 \u0642\u0631\u0622\u0646 \u0631\u0627 \u062a\u0644\u0627\u0648\u062a \u0643\u0646\u06cc\u062f \u0648 \u0647\u0631\u0643\u062c\u0627 \u0628\u0627 \u0645\u0634\u0643\u0644 \u0645\u0648\u0627\u062c\u0647 \u0634\u062f\u06cc\u062f \u0628\u0631 \u0631\u0648\u06cc \u0622\u0646 \u0643\u0644\u0645\u0647 \u0636\u0631\u0628\u0647 \u0628\u0632\u0646\u06cc\u062f \u0648 \u062f\u06cc\u06af\u0631 \u0646\u06cc\u0627\u0632\u06cc \u0646\u06cc\u0633\u062a \u0627\u0632 \u0627\u0628\u062a\u062f\u0627 \u062a\u0627 \u0627\u0646\u062a\u0647\u0627\u06cc \u0622\u06cc\u0647 \u0631\u0627 \u0628\u0631\u0627\u06cc \u0631\u0633\u06cc\u062f\u0646 \u0628\u0647 \u0643\u0644\u0645\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0635\u0628\u0631 \u0643\u0646\u06cc\u062f. \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0647 \u0635\u0648\u0631\u062a \u0647\u0648\u0634\u0645\u0646\u062f \u0643\u0644\u0645\u0627\u062a\u06cc \u0643\u0647 \u0627\u0644\u0632\u0627\u0645\u0627 \u0628\u0647 \u0635\u0648\u0631\u062a \u0648\u0635\u0644 \u0628\u0647 \u0643\u0644\u0645\u0627\u062a \u0642\u0628\u0644\u06cc \u06cc\u0627 \u0628\u0639\u062f\u06cc \u0628\u0627\u06cc\u062f \u062e\u0648\u0627\u0646\u062f\u0647 \u0634\u0648\u0646\u062f (\u0627\u062f\u063a\u0627\u0645\u060c \u0647\u0645\u0632\u0647 \u0648\u0635\u0644 \u0648 ...) \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0643\u0644\u0645\u0627\u062a \u0628\u0633\u06cc\u0627\u0631 \u0633\u0627\u062f\u0647 \u06cc\u0627 \u0643\u0648\u062a\u0627\u0647 \u0645\u0627\u0646\u0646\u062f \u00ab\u0648\u00bb \u060c \u00ab\u0644\u0627\u00bb \u0648 ... \u0631\u0627 \u0628\u0647 \u0635\u0648\u0631\u062a \u06cc\u0643 \u0639\u0628\u0627\u0631\u062a \u067e\u06cc\u0648\u0633\u062a\u0647 \u0642\u0631\u0627\u0626\u062a \u0645\u06cc\u0643\u0646\u062f. "));
		products.add(new Product(
				"logo_quran30",
				"ir.drararia.Quran30",
				"\u0622\u0634\u0646\u0627\u06cc\u06cc \u0628\u0627 \u0642\u0631\u0622\u0646 (\u062c\u0632 \u0633\u06cc)",
				"\u062a\u0627 \u0686\u0647 \u0627\u0646\u062f\u0627\u0632\u0647 \u0628\u0627 \u0642\u0631\u0622\u0646 \u0648 \u0633\u0648\u0631\u0647\u200c\u0647\u0627\u06cc \u0642\u0631\u0622\u0646 \u0622\u0634\u0646\u0627 \u0647\u0633\u062a\u06cc\u062f\u061f \u0622\u06cc\u0627 \u0645\u0634\u062a\u0627\u0642 \u0628\u0647 \u062f\u0627\u0646\u0633\u062a\u0646 \u0647\u0633\u062a\u06cc\u062f \u0627\u0645\u0627 \u062f\u0631 \u0637\u0648\u0644 \u0631\u0648\u0632 \u0641\u0631\u0635\u062a \u0645\u0637\u0627\u0644\u0639\u0647 \u0646\u062f\u0627\u0631\u06cc\u062f\u061f\n\u0645\u0627 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0645\u062c\u0645\u0648\u0639\u0647 \u0635\u0648\u062a\u06cc \u0622\u0634\u0646\u0627\u06cc\u06cc \u0628\u0627 \u0633\u0648\u0631\u0647\u200c\u0647\u0627\u06cc \u0642\u0631\u0622\u0646 \u0631\u0627 \u0622\u0645\u0627\u062f\u0647 \u0643\u0631\u062f\u0647\u200c\u0627\u06cc\u0645. \u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0634\u0645\u0627 \u0628\u0627 \u0627\u062e\u062a\u0635\u0627\u0635 \u0632\u0645\u0627\u0646 \u0643\u0648\u062a\u0627\u0647\u06cc (\u062d\u062f\u0648\u062f 10 \u062a\u0627 15 \u062f\u0642\u06cc\u0642\u0647 \u0628\u0631\u0627\u06cc \u0647\u0631 \u0633\u0648\u0631\u0647) \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0627 \u0645\u062d\u062a\u0648\u0627\u06cc \u0643\u0644\u06cc \u0647\u0631\u06cc\u0643 \u0627\u0632 \u0633\u0648\u0631\u0647 \u0647\u0627\u06cc \u062c\u0632 \u0633\u06cc \u0642\u0631\u0622\u0646 \u0622\u0634\u0646\u0627 \u0634\u0648\u06cc\u062f."));
		products.add(new Product(
				"logo_student",
				"ir.drararia.SmartQuranStudent",
				" \u0645\u062f\u0631\u0633\u0647 \u0647\u0648\u0634\u0645\u0646\u062f \u0642\u0631\u0622\u0646 (\u0622\u0645\u0648\u0632\u0634 \u0646\u0648\u062c\u0648\u0627\u0646) ",
				" \u0645\u0627 \u06cc\u0647 \u0645\u062f\u0631\u0633\u0647 \u06cc \u0642\u0631\u0622\u0646\u06cc \u062f\u0627\u0631\u06cc\u0645 \u06a9\u0647 \u062a\u0648\u06cc \u06a9\u0644\u0627\u0633 \u0647\u0627\u0634 \u062e\u0648\u0646\u062f\u0646 \u0648 \u062d\u0641\u0638 \u0642\u0631\u0622\u0646 \u06a9\u0631\u06cc\u0645 \u0631\u0648 \u062a\u0645\u0631\u06cc\u0646 \u0645\u06cc \u06a9\u0646\u06cc\u0645. \n- \u0622\u0645\u0648\u0632\u0634 \u0631\u0648\u062e\u0648\u0627\u0646\u06cc\u060c \u0631\u0648\u0627\u0646\u062e\u0648\u0627\u0646\u06cc \u0648 \u062d\u0641\u0638 \u062c\u0632 \u0633\u06cc \u0642\u0631\u0622\u0646 \u06a9\u0631\u06cc\u0645\n- 8 \u062f\u0648\u0631\u0647 \u062a\u0631\u062a\u06cc\u0644 \u0642\u0627\u0631\u06cc\u0627\u0646 \u0646\u0648\u062c\u0648\u0627\u0646 \u0648 \u0642\u0631\u0627\u0626\u062a \u0627\u0633\u062a\u0627\u062f \u0648 \u0634\u0627\u06af\u0631\u062f\n- \u062a\u0631\u062c\u0645\u0647 \u06af\u0648\u06cc\u0627\u06cc \u0641\u0627\u0631\u0633\u06cc \u0648 \u0646\u0645\u0627\u06cc\u0634 \u0647\u0645\u0632\u0645\u0627\u0646 \u0645\u062a\u0646 \u062a\u0631\u062c\u0645\u0647\n- \u0627\u0645\u06a9\u0627\u0646 \u0636\u0628\u0637 \u0635\u0648\u062a \u06a9\u0627\u0631\u0628\u0631 \u0648 \u0645\u0642\u0627\u06cc\u0633\u0647 \u0628\u0627 \u0635\u062f\u0627\u06cc \u0642\u0627\u0631\u06cc\n- \u062e\u0648\u062f \u0622\u0632\u0645\u0627\u06cc\u06cc \u0648 \u062a\u0645\u0631\u06cc\u0646 \u062f\u0631 \u0686\u0647\u0627\u0631 \u06a9\u0644\u0627\u0633\n- \u0627\u0645\u06a9\u0627\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0647\u0645\u0632\u0645\u0627\u0646 \u0686\u0646\u062f \u06a9\u0627\u0631\u0628\u0631 \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647"));
		products.add(new Product(
				"logo_salatkid",
				"ir.drararia.SalatKid",
				"\u0628\u06cc\u0627 \u0646\u0645\u0627\u0632 \u0628\u062e\u0648\u0646\u06cc\u0645",
				"\u00ab\u0628\u06cc\u0627 \u0646\u0645\u0627\u0632 \u0628\u062e\u0648\u0646\u06cc\u0645\u00bb \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc\u0633\u062a \u0628\u0631\u0627\u06cc \u0622\u0645\u0648\u0632\u0634 \u0648 \u062a\u0634\u0648\u06cc\u0642 \u0643\u0648\u062f\u0643\u0627\u0646 \u0628\u0647 \u0646\u0645\u0627\u0632 \u062e\u0648\u0627\u0646\u062f\u0646! \n\u062f\u0631 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u0645\u0643\u0627\u0646 \u0627\u0646\u062a\u062e\u0627\u0628 \u0647\u0631 \u06cc\u0643 \u0627\u0632 \u067e\u0646\u062c \u0648\u0642\u062a \u0646\u0645\u0627\u0632 \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f \u0643\u0647 \u0628\u0627 \u062a\u0648\u062c\u0647 \u0628\u0647 \u0646\u0645\u0627\u0632 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647 \u0645\u062a\u0646 \u0648 \u062a\u0631\u062c\u0645\u0647 \u062a\u0643 \u062a\u0643 \u0645\u0631\u0627\u062d\u0644 \u0646\u0645\u0627\u0632 \u0628\u0647 \u0643\u0648\u062f\u0643\u0627\u0646 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f\u060c \u0647\u0645\u0686\u0646\u06cc\u0646 \u0628\u0647 \u0647\u0645\u0631\u0627\u0647 \u0646\u0645\u0627\u06cc\u0634 \u0645\u062a\u0646 \u0628\u0647 \u0635\u0648\u0631\u062a \u0647\u0645\u0632\u0645\u0627\u0646 \u0635\u0648\u062a \u0647\u0631 \u0645\u0631\u062d\u0644\u0647 \u067e\u062e\u0634 \u0634\u062f\u0647 \u0648 \u062d\u0627\u0644\u062a \u0622\u0646 \u0646\u06cc\u0632 \u0628\u0647 \u0643\u0648\u062f\u0643 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u0634\u0648\u062f. \u062f\u0631 \u0648\u0627\u0642\u0639 \u0634\u062e\u0635\u06cc\u062a\u0647\u0627\u06cc \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u06cc\u0643 \u0646\u0645\u0627\u0632 \u0643\u0627\u0645\u0644 \u0631\u0627 \u0627\u0632 \u0634\u0631\u0648\u0639 \u062a\u0627 \u067e\u0627\u06cc\u0627\u0646 \u0628\u0647 \u0643\u0648\u062f\u0643 \u0628\u0647 \u0635\u0648\u0631\u062a \u0639\u0645\u0644\u06cc \u0622\u0645\u0648\u0632\u0634 \u0645\u06cc \u062f\u0647\u0646\u062f. \u062f\u0631 \u0647\u0631 \u0645\u0631\u062d\u0644\u0647 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u062f\u0643\u0645\u0647 \u0647\u0627\u06cc \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u067e\u0627\u06cc\u06cc\u0646 \u0635\u0641\u062d\u0647 \u0631\u0643\u0639\u062a \u0648 \u0646\u0645\u0627\u0632 \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0645\u0631\u062d\u0644\u0647 \u0627\u06cc \u0627\u0632 \u0646\u0645\u0627\u0632 \u0643\u0647 \u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u062c\u0627\u0645 \u0647\u0633\u062a \u0631\u0627 \u0646\u06cc\u0632 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0648\u062f."));
		products.add(new Product("logo_correct",
				"ir.drararia.correctOnline", "\u0642\u064e\u0644\u062a \u0646\u062e\u0648\u0627\u0646\u06cc\u0645!",
				"\u0622\u06cc\u0627 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f \u062a\u0648\u06cc \u0646\u0645\u0627\u0632 \u06a9\u0644\u0645\u0647 \u0647\u0627 \u0631\u0627 \u0628\u0627 \u062d\u0631\u0648\u0641 \u0627\u0634\u062a\u0628\u0627\u0647 \u062a\u0644\u0641\u0638 \u0646\u0645\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u0628\u0647 \u0627\u0635\u0637\u0644\u0627\u062d \u063a\u0644\u0637 \u0631\u0627 \u0628\u0627 \u0642\u0644\u062a \u062c\u0627\u0628\u062c\u0627 \u0646\u0645\u06cc\u06af\u06cc\u062f\u061f\n\u062f\u0631\u06cc\u0627\u0641\u062a \u0648 \u06af\u0648\u0634 \u0643\u0631\u062f\u0646 \u0628\u0647 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u062d\u062a\u06cc \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0643\u0647 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f \u0642\u0631\u0627\u0626\u062a \u0646\u0645\u0627\u0632\u062a\u0627\u0646 \u0635\u062d\u06cc\u062d \u0627\u0633\u062a \u062a\u0648\u0635\u06cc\u0647 \u0645\u06cc\u0643\u0646\u06cc\u0645 (\u062d\u062f\u0627\u0642\u0644 \u0642\u0633\u0645\u062a \u0646\u0643\u0627\u062a \u0648 \u0638\u0631\u0627\u06cc\u0641 \u0631\u0627 \u0628\u0627 \u062f\u0642\u062a \u06af\u0648\u0634 \u0643\u0646\u06cc\u062f) \u0686\u0648\u0646 \u062d\u062a\u06cc \u06cc\u0643 \u062f\u0631\u0635\u062f \u0647\u0645 \u0645\u0645\u0643\u0646 \u0627\u0633\u062a \u0627\u0646\u0633\u0627\u0646 \u0686\u06cc\u0632\u06cc \u0631\u0627 \u0643\u0647 \u06cc\u0643 \u0639\u0645\u0631 \u0641\u0643\u0631 \u0645\u06cc\u0643\u0631\u062f\u0647 \u062f\u0631\u0633\u062a \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u062f\u0627\u062f\u0647 \u0627\u0634\u062a\u0628\u0627\u0647 \u0628\u0627\u0634\u062f \u0648 \u0634\u0627\u06cc\u062f \u0648\u0642\u062a\u06cc \u0645\u062a\u0648\u062c\u0647 \u0622\u0646 \u0634\u0648\u06cc\u0645 \u0643\u0647 \u062c\u0628\u0631\u0627\u0646 \u0622\u0646 \u0633\u062e\u062a \u06cc\u0627 \u063a\u06cc\u0631\u0645\u0645\u0643\u0646 \u0628\u0627\u0634\u062f. \u062c\u0644\u0648 \u0636\u0631\u0631 \u0631\u0627 \u0627\u0632 \u0647\u0631\u062c\u0627\u06cc\u06cc \u0643\u0647 \u0628\u06af\u06cc\u0631\u06cc\u062f \u0645\u0646\u0641\u0639\u062a \u0627\u0633\u062a."));

		// The header is added with isSelectable false, so taps on it are ignored, and it occupies
		// position 0 ahead of the adapter rows.
		final ListView listView = (ListView) findViewById(R.id.listViewMahsulat);

		// Assign adapter to ListView
		listView.addHeaderView(
				(ViewGroup) getLayoutInflater().inflate(R.layout.mahsulat_header, listView, false),
				null, false);

		productAdapter = new ProductListAdapter(this,
				R.id.listViewMahsulat, products);
		listView.setAdapter(productAdapter);

		btnPurchaseNow = (Button) findViewById(R.id.btnPurchaseNow);
		btnPurchaseLast = (Button) findViewById(R.id.btnPurchaseLast);
		txtActivationLabel = (TextView) findViewById(R.id.txtActivationLabel);
		txtActivationDetailLabel = (TextView) findViewById(R.id.txtActivationDetailLabel);
		// This text view is not a purchase control; each tap feeds one digit into onCodeEntered.
		TextView txtForConsume2 = (TextView) findViewById(R.id.txtForConsume2);

		txtForConsume2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap appends "0", so typedCode is always a run of zeros and onCodeEntered
				// reacts when that run contains PaymentHelper.billCodes[8] but not billCodes[4].
				onCodeEntered("0");
			}
		});

		btnPurchaseNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (NetworkChecker.isConnected(G.appContext)) {
					// isNew has to be set before the task runs, because PrepareTask's result
					// handling and everything after it read the field.
					isNew = true;
					// The "1" is carried through doInBackground and comes back as the first part
					// of the separated result.
					new PrepareTask().execute("1");
				} else
					Toast.makeText(G.appContext,
							getString(R.string.عدم_اتصال_به_اینترنت),
							Toast.LENGTH_LONG).show();
			}
		});

		btnPurchaseLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (NetworkChecker.isConnected(G.appContext)) {
					// Marks a repeat check: in openActivation, markets -1, 4, 5, 7, 8 and 9 then
					// show a message and finish instead of opening ActivationActivity.
					isNew = false;
					new PrepareTask().execute("2");
				} else
					Toast.makeText(G.appContext,
							getString(R.string.عدم_اتصال_به_اینترنت),
							Toast.LENGTH_LONG).show();
			}
		});

		// The stored flag decides whether the purchase controls are visible at all;
		// saveActivationState writes it.
		G.smartNahjEnabled = G.prefs.getBoolean("SMARTNAHJALBALAGHE", false);
		if (G.smartNahjEnabled) {
			txtActivationDetailLabel.setVisibility(View.GONE);
			txtActivationLabel.setVisibility(View.GONE);
			btnPurchaseNow.setVisibility(View.GONE);
			btnPurchaseLast.setVisibility(View.GONE);
		}
		// A profile refresh runs only for an already activated copy with a network;
		// ProfileSyncTask hides the dialog when it ends.
		if (G.smartNahjEnabled && NetworkChecker.isConnected(G.appContext)) {
			progressDialog.show();
			new ProfileSyncTask().execute();
		}

		// A non-empty CartID means an earlier direct sale was left unfinished. RecoverCartTask
		// gets the stored user info plus "Recover:" and the id, so for a cart id X the second
		// argument is "Recover:X".
		String cartId = G.prefs.getString("CartID", "");
		if (cartId.length() > 0) {
			progressDialog.show();
			new RecoverCartTask().execute(G.prefs.getString("tempUserInfo", ""),
					"Recover:" + cartId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides the shared dialog whenever the screen comes back, for example on return from
		// ActivationActivity.
		progressDialog.hide();
	}

    /**
     * Fetches the reagent profile in the background. The returned text is not used here;
     * completion only hides the dialog.
     */
    private class ProfileSyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {
			return LicenseActivity.getReagentProfile(G.activityRequestCode,
					G.fallbackText);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.hide();
		}
	}

	// Resumes an interrupted direct sale whose cart id is still stored
	private class RecoverCartTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * strings[0] is the stored user info and strings[1] the recover request. The method
		 * returns the Boolean found at index 0 of whatever PurchaseDrarariaActivity.parseResponse
		 * produces.
		 */
		@Override
		protected Boolean doInBackground(String... strings) {
			String description = "recover lose direct sale&&&" + G.tertiaryText;
			String response = LicenseActivity.requestDirectActive(G.activityRequestCode, strings[0], strings[1],
					G.fallbackText, description);
			// A null reply returns before the removals below, so CartID and tempUserInfo stay
			// stored and the next onCreate tries again.
			if (response == null)
				return Boolean.FALSE;

			// Once any reply arrives, the pending cart is forgotten, even if the parsing below
			// ends in failure.
			G.prefs.edit()
					.remove("CartID")
					.remove("tempUserInfo")
					.apply();

			Object parsed;
			// Any reply that does not start with "110," is replaced by the fixed text "110,20,"
			// before parsing.
			if (!response.startsWith("110,")) {
				parsed = PurchaseDrarariaActivity.parseResponse("110,20,", MahsulatActivity.this)[0];
			} else {
				String[] fields = response.split(",");
				// For a "110," reply, a second field other than "10" or "11" is parsed as it is.
				// Only "10" or "11" lead on to the cart-code checks below.
				if (!fields[1].equals("10") && !fields[1].equals("11")) {
					parsed = PurchaseDrarariaActivity.parseResponse(response, MahsulatActivity.this)[0];
				} else {
					// The third comma field is the cart code that verifyActive and submitActive
					// are called with.
					String cartCode = fields[2];
					String checkResponse = LicenseActivity.verifyActive(G.activityRequestCode, strings[0],
							G.fallbackText, description, cartCode);
					String[] checkFields = checkResponse.split(",");
					// The verify reply is parsed as it stands unless its second field is again
					// "10" or "11". In that case submitActive is called and its reply is parsed
					// instead. For example, "110,10,77" leads to verifyActive with cart code 77; a
					// verify reply of "x,11" then triggers submitActive.
					parsed = !checkFields[1].equals("10") && !checkFields[1].equals("11")
							? PurchaseDrarariaActivity.parseResponse(checkResponse, MahsulatActivity.this)[0]
							: PurchaseDrarariaActivity.parseResponse(LicenseActivity.submitActive(G.activityRequestCode,
									strings[0], G.fallbackText, description, cartCode), MahsulatActivity.this)[0];
				}
			}
			return ((Boolean) parsed).booleanValue();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// On success, the market saved in currentMarket (0 when absent) is removed from prefs
			// and passed to saveActivationState, which records activation only if it is above 0.
			// The activity then finishes.
			if (success) {
				progressDialog.hide();
				G.smartNahjEnabled = true;
				int currentMarket = G.prefs.getInt("currentMarket", 0);
				G.prefs.edit()
						.remove("currentMarket")
						.apply();
				saveActivationState(currentMarket);
				finish();
			}
		}
	}
	
	/**
	 * Asks the server which sale mode applies and branches on the answer. The button id ("1" or
	 * "2") travels through doInBackground so it is back in hand in onPostExecute.
	 */
	private class PrepareTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... strings) {
            // Joins the button id and the server reply with the separator ɋ. A null reply becomes
            // the text "null" here, and the parseInt below then throws into the catch.
            return strings[0] + "ɋ" +
                    LicenseActivity.getActiveMode(G.activityRequestCode,
                    G.fallbackText);
		}
		@Override
		protected void onPostExecute(String string) {
			progressDialog.hide();

			try {
				// Example: "1ɋ3" splits into two parts, so there is no user info and market 3
				// starts SaleStatusTask("3"). "2ɋ0ɋAɋB" has four parts, so A and B become fullName
				// and mobile, and market 0 opens ActivationActivity.
				String[] prepareResult = string.split("ɋ");
				int currentMarket = Integer.parseInt(prepareResult[1]);
				// Exactly four parts are needed; three or five parts leave fullName and mobile as
				// they were.
				hasUserInfo = prepareResult.length == 4;

				if (hasUserInfo) {
					fullName = prepareResult[2];
					mobile = prepareResult[3];
				}

				// The server answers with the sale mode to continue with
				switch (currentMarket) {
					case 0:
						openActivation(0);
						return;
					// Modes 1 to 3 do no store lookup; each starts SaleStatusTask with its own
					// number, which later becomes the activation result.
					case 1:
						progressDialog.setMessage(getString(R.string.صبر_کنید_صباپ));
						progressDialog.show();
						new SaleStatusTask().execute("1");
						return;
					case 2:
						progressDialog.setMessage(getString(R.string.صبر_کنید_مستقیم));
						progressDialog.show();
						new SaleStatusTask().execute("2");
						return;
					case 3:
						progressDialog.setMessage(getString(R.string.صبر_کنید_آپ));
						progressDialog.show();
						new SaleStatusTask().execute("3");
						return;
					// If charging is disabled, the mode is treated as unavailable (-1). If the
					// store package is missing, the switch breaks and openActivation(8) runs
					// below.
					case 8:
						if (!G.chargeEnabled) {
							openActivation(-1);
							return;
						}

						if (AppUtils.isPackageInstalled("ir.mservices.market")) {
                            progressDialog.setMessage(getString(R.string.صبر_کنید_مایکت));
							progressDialog.show();

							// Creating Helper
							myketHelper = new iab.BillingClient(MahsulatActivity.this,
									PaymentHelper.publicKeys[currentMarket]);

							// Inventory can only be queried after setup has finished, so the query
							// is started from inside the setup callback, and myketListener handles
							// the answer.
							myketHelper.startSetup(new iab.BillingClient.SetupListener() {
								@Override
								public void onSetupFinished(Purchase purchase) {
									myketHelper.queryInventoryAsync(true,
											new ArrayList<>(Arrays.asList(PaymentHelper.MYKET_SKUS)),
											myketListener);
								}
							});
							return;
						}
						break;
					// Same pattern as mode 8, gated by G.premiumEnabled and using cafeHelper, the
					// premium SKUs and cafeListener.
					case 9:
						if (!G.premiumEnabled) {
							openActivation(-1);
							return;
						}

						if (AppUtils.isPackageInstalled("net.jhoobin.jhub.charkhune")) {
                            progressDialog.setMessage(getString(R.string.صبر_کنید_چارخونه));
							progressDialog.show();

							// Creating Helper
							cafeHelper = new iab.BillingClient(MahsulatActivity.this,
									PaymentHelper.publicKeys[currentMarket]);

							cafeHelper.startSetup(new iab.BillingClient.SetupListener() {
								@Override
								public void onSetupFinished(Purchase purchase) {
									cafeHelper.queryInventoryAsync(true,
											new ArrayList<>(Arrays.asList(PaymentHelper.PREMIUM_SKUS)),
											cafeListener);
								}
							});
							return;
						}
						break;
					case 4:
						// Mode 4 uses the service-based BillingClient through bindBazaarService
						// instead of an iab helper.
						if (!G.payThroughBazaar) {
							openActivation(-1);
							return;
						}

						if (AppUtils.isPackageInstalled("com.farsitel.bazaar")) {
                            progressDialog.setMessage(getString(R.string.صبر_کنید_بازار));
							progressDialog.show();

							bindBazaarService();
							return;
						}
						break;
					// Any other mode, including 5, 6 and 7, ends here without opening anything.
					default:
						return;
				}

				// Reached only after a break above, that is, when the store package for mode 8, 9
				// or 4 is not installed.
				openActivation(currentMarket);
			} catch (Exception ex) {
				// A non-numeric mode or a missing part only hides the dialog; no message is shown.
				progressDialog.hide();
			}
		}
	}

	/**
	 * Sends the purchase details from a listener to the server for validation. A reply whose first
	 * element is "0" counts as accepted.
	 */
	private class PurchaseTask extends AsyncTask<String, String, String[]>
	{
		@Override
		protected String[] doInBackground(String... strings) {

			// The arguments arrive in this order: market, package name, SKU, purchase token, price
			// and plan number.
			return LicenseActivity.validatePurchase(strings);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			progressDialog.hide();
			// result[1] to result[3] are read by saveResult as result code, amount paid and a
			// reagent flag.
			if (result[0].equals("0")) {
				saveResult(result);
				// Reports the sale as market "4" and type "2", with a detail text made of an empty
				// cart id, result[1], and the same fixed literal that saveResult stores as
				// ReagentCode.
				new ReportSaleTask().execute("4", "2",
						"," + result[1] + ",ناشناس");
				finish();
			} else {
				// A rejected purchase during a new purchase falls back to the activation screen.
				// During a repeat check it shows an error over the current screen.
				if (isNew)
					openActivation(0);
				else {
					progressDialog.setMessage(getString(R.string.صبر_کنید));
					Crouton.makeText(instance, R.string.بازار_خطا,
							G.secondaryToastStyle).show();
				}
			}
		}
	}

	/**
	 * Checks with the server whether this device is already activated. The market number passed in
	 * is returned with the reply so onPostExecute can store it.
	 */
	private class SaleStatusTask extends AsyncTask<String, Void, String[]>
	{
		@Override
		protected String[] doInBackground(String... strings) {

			return new String[] { strings[0], LicenseActivity.reActive(G.activityRequestCode,
					G.fallbackText, G.tertiaryText) };
		}

		@Override
		protected void onPostExecute(String[] result) {
			progressDialog.hide();
			progressDialog.setMessage(getString(R.string.صبر_کنید));
			// Only a reply starting with "93,10" counts. Then the profile is synced and the market
			// number (1 to 3 from PrepareTask) is stored, which marks the app active because it is
			// above 0.
			if (result[1].startsWith("93,10")) {
				G.smartNahjEnabled = true;
				new ProfileSyncTask().execute();
				saveActivationState(Integer.parseInt(result[0]));
			} else {
				// Any other reply opens ActivationActivity as a repeat check, ignoring the current
				// isNew.
				Intent useCodeIntent = new Intent(MahsulatActivity.this, ActivationActivity.class);
				useCodeIntent.putExtra("isNew", false);
				MahsulatActivity.this.startActivity(useCodeIntent);
			}
		}
	}

	/**
	 * Reports a completed sale to the server and returns the market number to store: saleInfo[0]
	 * when the reply starts with "0", otherwise "0", which makes saveActivationState record the
	 * app as not active.
	 */
	private class ReportSaleTask extends AsyncTask<String, String, String[]>
	{
		@Override
		protected String[] doInBackground(String... saleInfo) {
			int market = Integer.parseInt(saleInfo[0]);
			int saleType = Integer.parseInt(saleInfo[1]);
			String response = LicenseActivity.setDeviceActiveModeByProfile(G.activityRequestCode,
					G.fallbackText,
					market,
					saleType,
					saleInfo[2]);

			if (response.startsWith("0")) {
				// "^" is turned into "@" so one split handles both separators. For example "0^X"
				// becomes "0@X", giving ["0","X"], and the method returns {saleInfo[0], "X"}.
				String[] extractedInfo = response.replace("^", "@").split("@");
				if (extractedInfo.length > 1)
					return new String[] { saleInfo[0], extractedInfo[1] };
				else
					return new String[] { saleInfo[0] };
			}
			else
				return new String[] { "0" };
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Only result[0] is used; the extracted second part is not read here.
			saveActivationState(Integer.parseInt(result[0]));
			progressDialog.hide();
		}
	}

	/**
	 * Decides between a final message and the activation screen. On a repeat check (isNew false),
	 * -1 and the store codes 4, 5, 7, 8 and 9 each show their own message and finish the activity.
	 * Every other value, and every new purchase, opens ActivationActivity.
	 */
	private void openActivation(int market)
	{
		if (!isNew) {
			switch (market) {
				case -1:
					AppUtils.showMessageDialogAndFinish(this,
							getString(R.string.عدم_دسترسی_مارکت2),
							false);
					return;
				case 4:
					AppUtils.showMessageDialogAndFinish(this,
							getString(R.string.نصب_نبودن_بازار),
							false);
					return;
				case 5:
					AppUtils.showMessageDialogAndFinish(this,
							getString(R.string.نصب_نبودن_پلی),
							false);
					return;
				case 7:
					AppUtils.showMessageDialogAndFinish(this,
							getString(R.string.نصب_نبودن_ایران_اپس),
							false);
					return;
				case 8:
					AppUtils.showMessageDialogAndFinish(this,
							getString(R.string.نصب_نبودن_مایکت),
							false);
					return;
				case 9:
					AppUtils.showMessageDialogAndFinish(this,
							getString(R.string.نصب_نبودن_چارخونه),
							false);
					return;
			}
		}

		Intent useCodeIntent = new Intent(this, ActivationActivity.class);
		useCodeIntent.putExtra("isNew", isNew);
		// Name and mobile are passed only when PrepareTask received them, so ActivationActivity
		// may get neither extra.
		if (hasUserInfo) {
			useCodeIntent.putExtra("FullName", fullName);
			useCodeIntent.putExtra("Mobile", mobile);
		}
		this.startActivity(useCodeIntent);
	}

	/**
	 * Connects the service-based BillingClient with the public key at index 4. All connection
	 * events are routed to onBillingReady with market 4.
	 */
	private void bindBazaarService() {
		ServiceOptions.Builder builtConfig = new ServiceOptions.Builder(
				PaymentHelper.publicKeys[4]);
		ServiceConfig setupConfig = new ServiceConfig(builtConfig, true);
		billingClient = new BillingClient(getApplicationContext(), setupConfig);
		// The application context is used for the client, and the returned connection is kept so
		// onServiceConnected can check its state.
		serviceConnection = billingClient.connect(callbacks -> onBillingReady(4, callbacks));
	}

	/** Tapped digits build a code; the Myket code (without the Bazaar code) re-checks Myket purchases **/
	private void onCodeEntered(String digit) {
		typedCode += digit;
		// The myket check runs only when the tapped digits contain billCodes[8] and not
		// billCodes[4]. Since typedCode is never reset, once this holds each further tap repeats
		// the setup.
		if (!typedCode.contains(PaymentHelper.billCodes[4])
				&& typedCode.contains(PaymentHelper.billCodes[8])) {
			myketHelper = new iab.BillingClient(this,
					PaymentHelper.publicKeys[8]);
			myketHelper.startSetup(new iab.BillingClient.SetupListener() {
				@Override
				public void onSetupFinished(Purchase purchase) {
					// Set inside the setup callback, just before the query, so myketListener takes
					// its product-query branch for this one answer.
					pendingMarketCheck = true;
					myketHelper.queryInventoryAsync(true,
							new ArrayList<>(Arrays.asList(PaymentHelper.MYKET_SKUS)),
							myketListener);
				}
			});
		}
	}

	/**
	 * During a new purchase a connection failure falls back to the activation screen. Otherwise a
	 * message is shown and the activity finishes.
	 */
	private void handleConnectError(int currentMarket) {
		if (isNew)
			openActivation(0);
		else
			AppUtils.showMessageDialogAndFinish(MahsulatActivity.this,
					getString(R.string.توضیحات_ناموفق_مارکت),
					true);
	}

	/**
	 * Releases the billing helpers for one market before the next step. 0 releases all three, 5, 8
	 * and 9 release one each, and any other value does nothing.
	 */
	private void disposeHelpers(int currentMarket) {
		switch (currentMarket) {
			// Case 0 nulls bazaarHelper and myketHelper here, and cafeHelper after the switch
			// through the shared line at the end.
			case 0:
				if (bazaarHelper != null)
					bazaarHelper.dispose();
				if (myketHelper != null)
					myketHelper.dispose();
				if (cafeHelper != null)
					cafeHelper.dispose();
				bazaarHelper = null;
				myketHelper = null;
				break;
			case 5:
				if (bazaarHelper != null)
					bazaarHelper.dispose();
				bazaarHelper = null;
				return;
			case 8:
				if (myketHelper != null)
					myketHelper.dispose();
				myketHelper = null;
				return;
			// Case 9 breaks instead of returning so that the shared line after the switch clears
			// cafeHelper.
			case 9:
				if (cafeHelper != null)
					cafeHelper.dispose();
				break;
			default:
				return;
		}
		cafeHelper = null;
	}

	/**
	 * Handles inventory answers for market 5. The three inventory listeners share the same shape
	 * and differ only in SKU list, price reader, market number and product query.
	 */
	iab.BillingClient.QueryInventoryFinishedListener bazaarListener = new iab.BillingClient.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(Purchase result, ProductCatalog inventory) {
			if (result.isFailure()) {
				progressDialog.hide();
				handleConnectError(5);
			}
			else if (!pendingMarketCheck) {
				// Walks the first three SKUs in order and validates the first one purchased. Index
				// 3 is reached only when none of the three is owned.
				String[] skus = PaymentHelper.PLAY_SKUS;
				String[] prices = PaymentHelper.readPlayPrices(inventory);
				for (int all = 0; all < 4; all++) {
					if (all < 3) {
						if (inventory.hasPurchase(skus[all])) {
							disposeHelpers(5);
							// Prices come in pairs per SKU and the second of each pair is sent.
							// For SKU index 1 that is prices[3], with plan number "2".
							new PurchaseTask().execute(String.valueOf(5),
									getPackageName(),
									skus[all],
									inventory.getPurchase(skus[all]).getToken(),
									prices[all * 2 + 1],
									String.valueOf(all + 1));
							break;
						}
					}
					else {
						// Nothing was purchased: helpers are released, and the flow either opens
						// the activation screen or, on a repeat check, shows a message and records
						// the app as not active.
						disposeHelpers(5);
						progressDialog.hide();
						progressDialog.setMessage(getString(R.string.صبر_کنید));
						if (isNew)
							openActivation(0);
						else {
							AppUtils.showMessageDialogAndFinish(MahsulatActivity.this,
									getString(R.string.توضیحات_ناموفق_مارکت),
									false);
							saveActivationState(0);
						}
					}
				}
			}
			else {
				// Clears the flag before querying products, so the next inventory answer takes the
				// normal path again.
				pendingMarketCheck = false;
				PaymentHelper.queryPlayProducts(bazaarHelper, inventory);
			}
		}
	};

	/**
	 * Same flow as bazaarListener for market 8, using the myket SKUs, readMyketPrices and
	 * queryMyketProducts. It also answers the query that onCodeEntered starts.
	 */
	iab.BillingClient.QueryInventoryFinishedListener myketListener = new iab.BillingClient.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(Purchase result, ProductCatalog inventory) {
			if (result.isFailure()) {
				progressDialog.hide();
				handleConnectError(8);
			}
			else if (!pendingMarketCheck) {
				String[] skus = PaymentHelper.MYKET_SKUS;
				String[] prices = PaymentHelper.readMyketPrices(inventory);
				// The first of the three SKUs found owned wins. Index 3 is the nothing-owned
				// fallback.
				for (int all = 0; all < 4; all++) {
					if (all < 3) {
						if (inventory.hasPurchase(skus[all])) {
							disposeHelpers(8);
							new PurchaseTask().execute(String.valueOf(8),
									getPackageName(),
									skus[all],
									inventory.getPurchase(skus[all]).getToken(),
									prices[all * 2 + 1],
									String.valueOf(all + 1));
							break;
						}
					}
					else {
						disposeHelpers(8);
						progressDialog.hide();
						progressDialog.setMessage(getString(R.string.صبر_کنید));
						if (isNew)
							openActivation(0);
						else {
							AppUtils.showMessageDialogAndFinish(MahsulatActivity.this,
									getString(R.string.توضیحات_ناموفق_مارکت),
									false);
							saveActivationState(0);
						}
					}
				}
			}
			else {
				// Reached after onCodeEntered set the flag; the product query replaces the
				// activation path for this answer.
				pendingMarketCheck = false;
				PaymentHelper.queryMyketProducts(myketHelper, inventory);
			}
		}
	};

	/**
	 * Same flow as bazaarListener for market 9, using the premium SKUs and prices and
	 * queryPremiumProducts.
	 */
	iab.BillingClient.QueryInventoryFinishedListener cafeListener = new iab.BillingClient.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(Purchase result, ProductCatalog inventory) {
			if (result.isFailure()) {
				progressDialog.hide();
				handleConnectError(9);
			}
			else if (!pendingMarketCheck) {
				String[] skus = PaymentHelper.PREMIUM_SKUS;
				String[] prices = PaymentHelper.readPremiumPrices(inventory);
				// As above, the first owned of the three SKUs is validated, with prices[all * 2 +
				// 1] and plan all + 1.
				for (int all = 0; all < 4; all++) {
					if (all < 3) {
						if (inventory.hasPurchase(skus[all])) {
							disposeHelpers(9);
							new PurchaseTask().execute(String.valueOf(9),
									getPackageName(),
									skus[all],
									inventory.getPurchase(skus[all]).getToken(),
									prices[all * 2 + 1],
									String.valueOf(all + 1));
							break;
						}
					}
					else {
						disposeHelpers(9);
						progressDialog.hide();
                        progressDialog.setMessage(getString(R.string.صبر_کنید));
						if (isNew)
							openActivation(0);
						else {
							AppUtils.showMessageDialogAndFinish(MahsulatActivity.this,
									getString(R.string.توضیحات_ناموفق_مارکت),
									false);
							saveActivationState(0);
						}
					}
				}
			}
			else {
				pendingMarketCheck = false;
				PaymentHelper.queryPremiumProducts(cafeHelper, inventory);
			}
		}
	};

	/**
	 * Builds the callback that BillingClient.getPurchasedProducts calls with a
	 * PurchaseQueryCallbacks. Its success and failure handlers both work with market 4.
	 */
	private Function1 createPurchaseListener() {
		return new Function1() {
			@Override
			public Object invoke(Object value) {
				// The argument is cast, so it must be a PurchaseQueryCallbacks. The Kotlin side
				// expects Unit back.
				attachCallbacks((PurchaseQueryCallbacks) value);
				return Unit.INSTANCE;
			}

			public void attachCallbacks(PurchaseQueryCallbacks payload) {
				payload.onSucceeded(purchases -> {
					return createPurchaseResult(4, purchases);
				});

				payload.onFailed(errorValue -> {
					return onPurchasesFailed(4, errorValue);
				});
			}

			// Finds which of the first three SMART_NAHJ_SKUS appears in the purchase list by
			// matching the text "productId=<sku>," in toString. It then validates that purchase
			// with the fixed price "11111".
			private Unit createPurchaseResult(int currentMarket, List purchases) {
				Log.d("POOOOOOLaki", "purchases: " + purchases.size());
				String[] skus = PaymentHelper.SMART_NAHJ_SKUS;
				for (int mainLoop = 0; mainLoop < 4; mainLoop++) {
					// The check against the whole list's text picks the SKU; the inner loop then
					// finds which element holds it.
					if (mainLoop < 3 && purchases.toString().contains("productId=" + skus [mainLoop] + ",")) {
						int resulterLoop = 0;
						for (; resulterLoop < purchases.size(); resulterLoop++) {
							if (((PurchaseInfo) purchases.get(resulterLoop)).toString().contains("productId=" +
									skus[mainLoop] + ",")) {
								Log.d("POOOOOOLaki", skus[mainLoop] + "--" +
										getString(R.string.general_user_purchased_item_message));
								break;
							}
						}
						// If no single element matches, the first purchase's token is used. For
						// example, SKU index 1 found in element 2 sends element 2's token and plan
						// "2".
						if (resulterLoop >= purchases.size())
							resulterLoop = 0;
						disposeHelpers(currentMarket);
						new PurchaseTask().execute(String.valueOf(currentMarket),
								getPackageName(),
								skus[mainLoop],
								((PurchaseInfo) purchases.get(resulterLoop)).getPurchaseToken(),
								"11111",
								String.valueOf(mainLoop + 1));
						break;
					} else if (mainLoop == 3) {
						disposeHelpers(currentMarket);
						progressDialog.hide();
						progressDialog.setMessage(getString(R.string.صبر_کنید));
						if (isNew)
							openActivation(0);
						else {
							AppUtils.showMessageDialogAndFinish(MahsulatActivity.this,
									getString(R.string.توضیحات_ناموفق_مارکت),
									false);
							saveActivationState(0);
						}
					}
				}

				return null;
			}

			// A failed purchase query always opens the activation screen. Market 0 matches no case
			// in openActivation's switch, so this happens even on a repeat check.
			private Unit onPurchasesFailed(int currentMarket, Throwable error) {
				Log.d("POOOOOOLaki", getString(R.string.general_query_purchased_items_failed_message));

				disposeHelpers(currentMarket);
				progressDialog.hide();
				progressDialog.setMessage(getString(R.string.صبر_کنید));
				openActivation(0);
				return null;
			}
		};
	}

	/**
	 * Asks for purchased products only while the kept connection reports CONNECTED. The returned
	 * null is not read in this class.
	 */
	private Unit onServiceConnected() {
		Log.d("POOOOOOLaki", getString(R.string.general_service_connection_connected_text));

		if (serviceConnection.getState() == ConnectionStatus.State.CONNECTED) {
			billingClient.getPurchasedProducts(createPurchaseListener());
		}

		return null;
	}

	/**
	 * A failed connection hides the dialog and takes the same fallback as an inventory query
	 * failure.
	 */
	private Unit onServiceError(int currentMarket, Throwable error) {
		progressDialog.hide();
		handleConnectError(currentMarket);

		Log.d("POOOOOOLaki", getString(R.string.general_service_connection_failed_text));

		return null;
	}

	private Unit onServiceDisconnected() {
		Log.d("POOOOOOLaki", getString(R.string.general_service_connection_not_connected_text));
		return null;
	}

	/**
	 * Registers the three connection handlers on the callbacks object that BillingClient.connect
	 * supplies. Only the failure handler uses the market number.
	 */
	private Unit onBillingReady(int currentMarket, ConnectionCallbacks callbacks) {
		callbacks.onConnected(() -> {
			return onServiceConnected();
		});

		callbacks.onFailed((error) -> {
			return onServiceError(currentMarket, error);
		});

		callbacks.onDisconnected(() -> {
			return onServiceDisconnected();
		});

		return null;
	}

	/**
	 * Stores the validated purchase and reports it. bazaarResponse[1] is the result code, [2] the
	 * amount paid as a long, and [3] equal to "3" marks the reagent as accepted.
	 */
	private void saveResult(String[] bazaarResponse) {
		G.smartNahjEnabled = true;

		int result = Integer.parseInt(bazaarResponse[1]);
		boolean acceptedReagent = bazaarResponse[3].equals("3");
		G.prefs
				.edit()
				.putInt("setResult", result)
				.putBoolean("AcceptReagent", acceptedReagent)
				.putString("ReagentCode", "ناشناس")
				.putLong("CostPaid", Long.parseLong(bazaarResponse[2]))
				.apply();

		// The result code is written to prefs, read straight back and removed, so savedResult
		// equals result unless the write did not reach the shared preferences.
		int savedResult = G.prefs.getInt("setResult", 0);
		G.prefs.edit()
				.remove("setResult")
				.apply();

		// Only a positive result is reported. The detail text joins the stored CartID, the amount
		// paid and the reagent code, which is empty unless AcceptReagent is true.
		if (savedResult > 0) {
			String reagentCode = "";

			if (G.prefs.getBoolean("AcceptReagent", false))
				reagentCode = G.prefs.getString("ReagentCode", "");

			new MahsulatActivity.ReportSaleTask().execute(String.valueOf(savedResult),
					"2", G.prefs.getString("CartID", "") + "," +
							G.prefs.getLong("CostPaid", 0L) + "," + reagentCode);
		}

		// The result code decides the stored flag: above 0 activates, and 0 or below stores the
		// app as not active.
		saveActivationState(result);
	}

	/**
	 * Records the outcome of any activation path. A positive value shows a confirmation and hides
	 * the purchase controls, which requires instance and the static views from onCreate.
	 */
	public static void saveActivationState(int activationResult) {
		if (activationResult > 0) {
			Crouton.makeText(instance, R.string.برنامه_فعال_شد,
					G.secondaryToastStyle).show();
			txtActivationDetailLabel.setVisibility(View.GONE);
			txtActivationLabel.setVisibility(View.GONE);
			btnPurchaseNow.setVisibility(View.GONE);
			btnPurchaseLast.setVisibility(View.GONE);
		}

		//Profile init
		int appliedMonth = Integer.parseInt(new SimpleDateFormat("yyyyMM").format(new Date()));
		// The activation flag is rewritten on every call, so a call with 0 turns off an earlier
		// activation. The profile counter is enabled and the month stored each time.
		G.prefs
				.edit()
				.putBoolean("SMARTNAHJALBALAGHE", activationResult > 0)
				.putBoolean("AllowProfileCounter", true)
				.putInt("ProfileDate", appliedMonth)
				.apply();
	}

}
