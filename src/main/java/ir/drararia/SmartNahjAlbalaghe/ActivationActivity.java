/*
 * Collects a buyer's name and mobile number, lets them pick one of nine payment routes numbered 1
 * to 9, and turns the outcome into the app's activation state. A click runs validateInput, then
 * PurchaseCheckTask asks LicenseActivity whether the route may go on; its onPostExecute opens
 * PurchaseDrarariaActivity, starts an iab.BillingClient inventory query for routes 5, 8 and 9,
 * binds the marketbilling service for route 4, or for route 2 checks for an earlier activation. A
 * purchase found by a query goes to PurchaseResultTask, which stores the type and cost in G.prefs;
 * finishPurchase then passes them to VerifyPurchaseTask, whose result is saved with
 * MahsulatActivity.saveActivationState before the activity closes. With no purchase found,
 * launchPurchase opens PurchaseStartActivity under request code 10, and onActivityResult sends its
 * result code back into finishPurchase.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.LoadingDialog;

import app.common.AppUtils;
import app.common.NetworkChecker;

import kotlin.jvm.functions.Function1;

import ir.drararia.Purchase.PurchaseDrarariaActivity;
import ir.drararia.Purchase.PurchaseStartActivity;

import license.LicenseActivity;
import license.PaymentHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import marketbilling.BillingClient;
import marketbilling.BillingService;
import marketbilling.ConnectionStatus;

import marketcallbacks.ConnectionCallbacks;
import marketcallbacks.PurchaseQueryCallbacks;

import marketentities.PurchaseInfo;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import paymentconfig.ServiceConfig;
import paymentconfig.ServiceOptions;

import iab.ProductCatalog;

import kotlin.Unit;

import java.util.List;

/**
 * Activity whose route codes follow the click handlers below: 1 Drararia, 2 Direct, 3 AP, 4
 * Bazaar, 5 Play, 6 Free, 7 IranApps, 8 Myket, 9 Charkhoone; the same code is passed to each task,
 * helper and PaymentHelper array index.
 */
public class ActivationActivity extends Activity {
	
	//Global Variables Section
	static Button drarariaButton, directButton, apButton, bazaarButton, iranAppsButton, myketButton, charkhooneButton, freeButton, playButton;
	/**
	 * Static so the tasks and other screens reach the views of the newest instance; onCreate
	 * reassigns them each time the activity is created.
	 */
	static EditText fullNameEdit, mobileEdit;
	/**
	 * Set in onCreate to the running instance, so other code can reach this screen.
	 */
	public static Activity activeInstance;
	static TextView activationLabel, activationDetailLabel;
	LinearLayout rightPanel, leftPanel, upPanel, bottomPanel;
	/**
	 * One dialog shared by every step; tasks and listeners show it, hide it and reset its message
	 * to the default wait text.
	 */
	public LoadingDialog progressDialog;
	/**
	 * Read from the "isNew" extra; when false, an unfound market purchase ends with a failure
	 * message and activation state 0 instead of opening PurchaseStartActivity.
	 */
	boolean isNew = false;
	/**
	 * Inventory helper for route 5, built in PurchaseCheckTask with PaymentHelper.publicKeys[5]
	 * and queried with PLAY_SKUS; releaseHelpers(5) disposes it.
	 */
	iab.BillingClient bazaarHelper;
	/**
	 * Helper for route 8, built with publicKeys[8]; null until that route is chosen and again
	 * after releaseHelpers(8) or (0).
	 */
	iab.BillingClient myketHelper;
	/**
	 * Helper for route 9, built with publicKeys[9]; only releaseHelpers(9) and (0) reach the line
	 * that nulls it.
	 */
	iab.BillingClient charkhooneHelper;
	/**
	 * Connection returned by serviceBuilder.connect for route 4; onServiceConnected reads its
	 * state and onDestroy disconnects it.
	 */
	private BillingService serviceConnection;
	private BillingClient serviceBuilder;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////Events//////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	iab.BillingClient.QueryInventoryFinishedListener bazaarListener = new iab.BillingClient.QueryInventoryFinishedListener(){
		// Handles route 5's inventory. With pendingMarketCheck set, the flag is cleared, the
		// inventory goes to PaymentHelper.queryPlayProducts and the method returns with the dialog
		// still shown. Otherwise it checks the first three SKUs in order: the first one owned is
		// sent to PurchaseResultTask with its token, price entry prices2[i*2+1] and tier i+1, so
		// an owned second SKU (i=1) sends prices2[3] and "2". Reaching i=3 means none is owned,
		// and the price list goes to launchPurchase. A failed query only hides the dialog.
		@Override
		public void onQueryInventoryFinished(iab.Purchase result,ProductCatalog inventory){
			if (!result.isFailure()){
				if (MahsulatActivity.pendingMarketCheck){
					MahsulatActivity.pendingMarketCheck = false;
					PaymentHelper.queryPlayProducts(bazaarHelper, inventory);
					return;
				}
				else{
					String prices[] = PaymentHelper.PLAY_SKUS;
					String prices2[] = PaymentHelper.readPlayPrices(inventory);
					// The bound is 4, not 3, so that i=3 is a pass where no SKU is read and only
					// the nothing-owned branch runs; an owned SKU breaks out first.
					for (int i = 0; i < 4; i++){
						if (i < 3 && inventory.hasPurchase(prices[i])){
							releaseHelpers(5);
							new PurchaseResultTask().execute(String.valueOf(5),getPackageName(),prices[i],inventory.getPurchase(prices[i]).getToken(),prices2[i * 2 + 1],String.valueOf(i + 1));
							break;
						}
						if (i == 3){
							releaseHelpers(5);
							launchPurchase(5, prices2);
						}
					}
				}
			}
			progressDialog.hide();
		}
	};
	/**
	 * Same flow as bazaarListener for route 8, using MYKET_SKUS, readMyketPrices and
	 * PaymentHelper.queryMyketProducts when a market check is pending.
	 */
	iab.BillingClient.QueryInventoryFinishedListener myketListener = new iab.BillingClient.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished(iab.Purchase result,ProductCatalog inventory){
			if (!result.isFailure()){
				if (MahsulatActivity.pendingMarketCheck){
					MahsulatActivity.pendingMarketCheck = false;
					PaymentHelper.queryMyketProducts(myketHelper, inventory);
					return;
				}
				else{
					String prices[] = PaymentHelper.MYKET_SKUS;
					String prices2[] = PaymentHelper.readMyketPrices(inventory);
					for (int i = 0; i < 4; i++){
						if (i < 3 && inventory.hasPurchase(prices[i])){
							releaseHelpers(8);
							new PurchaseResultTask().execute(String.valueOf(8),getPackageName(),prices[i],inventory.getPurchase(prices[i]).getToken(),prices2[i * 2 + 1],String.valueOf(i + 1));
							break;
						}
						if (i == 3){
							releaseHelpers(8);
							launchPurchase(8, prices2);
						}
					}
				}
			}
			progressDialog.hide();
		}
	};
	/**
	 * Same flow as bazaarListener for route 9, using PREMIUM_SKUS, readPremiumPrices and
	 * PaymentHelper.queryPremiumProducts when a market check is pending.
	 */
	iab.BillingClient.QueryInventoryFinishedListener charkhooneListener = new iab.BillingClient.QueryInventoryFinishedListener(){
		@Override
		public void onQueryInventoryFinished(iab.Purchase result,ProductCatalog inventory){
			if (!result.isFailure()){
				if (MahsulatActivity.pendingMarketCheck){
					MahsulatActivity.pendingMarketCheck = false;
					PaymentHelper.queryPremiumProducts(charkhooneHelper, inventory);
					return;
				}
				else{
					String prices[] = PaymentHelper.PREMIUM_SKUS;
					String prices2[] = PaymentHelper.readPremiumPrices(inventory);
					for (int i = 0; i < 4; i++){
						if (i < 3 && inventory.hasPurchase(prices[i])){
							releaseHelpers(9);
							new PurchaseResultTask().execute(String.valueOf(9),getPackageName(),prices[i],inventory.getPurchase(prices[i]).getToken(),prices2[i * 2 + 1],String.valueOf(i + 1));
							break;
						}
						if (i == 3){
							releaseHelpers(9);
							launchPurchase(9, prices2);
						}
					}
				}
			}
			progressDialog.hide();
		}
	};
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////Clicks Handler//////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	//Drararia Purchase
	private void onDrarariaClick(View v){
		startPurchase(1);
	}
	
	//Direct Purchase
	private void onDirectClick(View v){
		startPurchase(2);
	}
	
	//AP Purchase
	private void onApClick(View v){
		startPurchase(3);
	}
	
	//Bazaar Purchase
	private void onBazaarClick(View v){
		startPurchase(4);
	}
	
	//Play Purchase
	private void onPlayClick(View v){
		startPurchase(5);
	}
	
	//Free Purchase
	private void onFreeClick(View v){
		startPurchase(6);
	}
	
	//IranApps Purchase
	private void onIranAppsClick(View v){
		startPurchase(7);
	}
	
	//Myket Purchase
	private void onMyketClick(View v){
		startPurchase(8);
	}
	
	//Charkhoone Purchase
	private void onCharkhooneClick(View v){
		startPurchase(9);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////LocalMethods//////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void startPurchase(int market){
		// A failed check has already shown its own message or toast, so no dialog or task starts.
		if (!validateInput(market)){
			return;
		}
		progressDialog.show();
		// The second argument is name and mobile joined by a colon, e.g. "Ali Rezaei:09120000000",
		// and goes unchanged to LicenseActivity.setDeviceActiveMode.
		new PurchaseCheckTask().execute(String.valueOf(market),fullNameEdit.getText().toString() + ":" + mobileEdit.getText().toString());
	}
	
	/**
	 * Checks run in order and the first failure stops: store app installed for routes 4, 7, 8 and
	 * 9, then network, then a name of at least 5 characters, then a mobile of exactly 11
	 * characters, so "0912345678" (10) is refused. Fields hidden in onCreate still hold the
	 * prefilled extras and are checked the same way.
	 */
	private boolean validateInput(int market){
		if (market == 4 && !AppUtils.isPackageInstalled("com.farsitel.bazaar")){
			AppUtils.showMessageDialogAndFinish(this, getString(R.string.نصب_نبودن_بازار), false);
			return false;
		}
		if (market == 7 && !AppUtils.isPackageInstalled("ir.tgbs.android.iranapp")){
			AppUtils.showMessageDialogAndFinish(this, getString(R.string.نصب_نبودن_ایران_اپس), false);
			return false;
		}
		if (market == 8 && !AppUtils.isPackageInstalled("ir.mservices.market")){
			AppUtils.showMessageDialogAndFinish(this, getString(R.string.نصب_نبودن_مایکت), false);
			return false;
		}
		if (market == 9 && !AppUtils.isPackageInstalled("net.jhoobin.jhub.charkhune")){
			AppUtils.showMessageDialogAndFinish(this, getString(R.string.نصب_نبودن_چارخونه), false);
			return false;
		}
		if(!NetworkChecker.isConnected(G.appContext)){
			Toast.makeText(G.appContext, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
			return false;
		}
		if (fullNameEdit.getText().toString().length() < 5){
			AppUtils.showMessageDialogAndFinish(this, getString(R.string.هدیه_تکمیل_اطلاعات), false);
			return false;
		}
		if (mobileEdit.getText().toString().length() != 11){
			AppUtils.showMessageDialogAndFinish(this, getString(R.string.هدیه_ورود_موبایل), false);
			return false;
		}
		return true;
	}
	
	/**
	 * Expects six amounts, where even slots are one kind of value and odd slots the other:
	 * {"a","1","b","2","c","3"} becomes AmountInfo "a,b,c:1,2,3". The dummy array from the route 4
	 * callback gives "-,-,-:0,0,0".
	 */
	private void launchPurchase(final int market, final String[] amounts){
		if (isNew){
			Intent intent = new Intent(this,PurchaseStartActivity.class);
			intent.putExtra("market", market);
			intent.putExtra("AmountInfo", amounts[0] + "," + amounts[2] + "," + amounts[4] + ":" + amounts[1] + "," + amounts[3] + "," + amounts[5]);
			intent.putExtra("userInfo", fullNameEdit.getText().toString() + ":" + mobileEdit.getText().toString());
			// Request code 10 is what onActivityResult maps to finishPurchase.
			startActivityForResult(intent, 10);
		}
		else{
			AppUtils.showMessageDialogAndFinish(this, getString(R.string.توضیحات_ناموفق_مارکت), false);
			MahsulatActivity.saveActivationState(0);
		}
	}
	
	/**
	 * A type saved earlier under "setResult" wins over the passed result and is removed whatever
	 * happens, so it is used once. Example: stored 8 with result -1 verifies type 8; stored 0 with
	 * result 5 verifies type 5; stored 0 with result 0 or less does nothing. Verification sends
	 * sku "2" and "CartID,CostPaid,reagent", where reagent is the saved code only when
	 * AcceptReagent is true, else empty.
	 */
	private void finishPurchase(int result){
		int setResult = G.prefs.getInt("setResult", 0);
		G.prefs.edit().remove("setResult").apply();
		if (setResult <= 0){
			setResult = result;
		}
		if (setResult > 0){
			String reagent = "";
			if (G.prefs.getBoolean("AcceptReagent", false)){
				reagent = G.prefs.getString("ReagentCode", "");
			}
			new VerifyPurchaseTask().execute(String.valueOf(setResult),"2",G.prefs.getString("CartID","") + "," +
					G.prefs.getLong("CostPaid",0) + "," + reagent);
			// Result -3 closes the activity at once; in other cases VerifyPurchaseTask closes it
			// when its call returns.
			if (result == -3){
				finish();
			}
		}
	}
	
	// 0 releases every helper; a market number releases only that market's helper
	private void releaseHelpers(int purchaseType){
		// Case 0 and case 9 break out to the final line that nulls charkhooneHelper; cases 5 and 8
		// return after nulling their own helper, and any other code, such as 4 from the route 4
		// callbacks, returns without touching a helper.
		switch (purchaseType){
			case 0: {
				if (bazaarHelper != null){
					bazaarHelper.dispose();
				}
				if (myketHelper != null){
					myketHelper.dispose();
				}
				if (charkhooneHelper != null){
					charkhooneHelper.dispose();
				}
				bazaarHelper = null;
				myketHelper = null;
				break;
			}
			case 5: if (bazaarHelper != null) bazaarHelper.dispose();bazaarHelper = null;return;
			case 8: if (myketHelper != null) myketHelper.dispose();myketHelper = null;return;
			case 9: if (charkhooneHelper != null) charkhooneHelper.dispose();break;
			default: return;
		}
		charkhooneHelper = null;
	}
	
	/**
	 * Route 4 uses the marketbilling client instead of an iab helper, with
	 * PaymentHelper.publicKeys[4]. The connect callback casts its argument to ConnectionCallbacks
	 * and hands it to onConnectionStateChanged, which registers the connected, failed and
	 * disconnected handlers.
	 */
	private void bindBillingService(){
		final ServiceConfig serviceConfig = new ServiceConfig(new ServiceOptions.Builder(PaymentHelper.publicKeys[4]),true);
		ActivationActivity activity = ActivationActivity.this;
		// Built on the application context rather than the activity.
		serviceBuilder = new BillingClient(getApplicationContext(),serviceConfig);
		serviceConnection = serviceBuilder.connect(state -> activity.onConnectionStateChanged((ConnectionCallbacks) state));
	}
	
	/**
	 * Builds the Kotlin Function1 that getPurchasedProducts calls with a PurchaseQueryCallbacks;
	 * invoke casts it and bindQuery registers success and failure handlers, both fixed to route 4.
	 */
	private Function1 createPurchaseCallback(){
		return new Function1(){
			// Detects ownership by text: the first of the first three SMART_NAHJ_SKUS whose
			// "productId=<sku>," appears in the list's string form wins, and the trailing comma
			// stops a sku from matching a longer id that starts with it. The inner loop then finds
			// the first item carrying that id (index stays 0 if none does) for its token. The
			// price field sent is the fixed "11111". With no match, a new user gets launchPurchase
			// with dummy amounts; any other user gets the failure message and activation state 0.
			private Unit handleQueryResult(int purchasType, List purchaseItems){
				Log.d("POOOOOOLaki",purchaseItems.toString());
				String[] skuNames = PaymentHelper.SMART_NAHJ_SKUS;
				for (int i = 0; i < 4; i++){
					if (i < 3 && purchaseItems.toString().contains("productId=" + skuNames[i] + ",")){
						int index = 0;
						for (int j = 0; j < purchaseItems.size(); j++){
							if (((PurchaseInfo) purchaseItems.get(j)).toString().contains("productId=" + skuNames[i] + ",")){
								index = j;
								Log.d("POOOOOOLaki",skuNames[i] + "--" + getString(R.string.general_user_purchased_item_message));
								break;
							}
						}
						// Called with 4 from bindQuery, which falls to the default case of
						// releaseHelpers and releases nothing.
						releaseHelpers(purchasType);
						new PurchaseResultTask().execute(String.valueOf(purchasType),getPackageName(),skuNames[i],((PurchaseInfo) purchaseItems.get(index)).getPurchaseToken(),"11111",String.valueOf(i + 1));
						break;
					}
					if (i == 3){
						releaseHelpers(purchasType);
						progressDialog.hide();
						progressDialog.setMessage(getString(R.string.صبر_کنید));
						if (isNew){
							String[] dummyResults = new String[6];
							dummyResults[0] = dummyResults[2] = dummyResults[4] = "-";
							dummyResults[1] = dummyResults[3] = dummyResults[5] = "0";
							progressDialog.hide();
							launchPurchase(purchasType, dummyResults);
						}
						else{
							AppUtils.showMessageDialogAndFinish(ActivationActivity.this, getString(R.string.توضیحات_ناموفق_مارکت), false);
							MahsulatActivity.saveActivationState(0);
						}
					}
				}
				return null;
			}
			
			// A failed query is treated like finding nothing owned, but launchPurchase is called
			// whatever isNew is; launchPurchase then applies the isNew check itself.
			private Unit handleQueryError(int purchasType, Throwable error){
				String errorMessage = getString(R.string.general_query_purchased_items_failed_message);
				Log.d("POOOOOOLaki",errorMessage);
				releaseHelpers(purchasType);
				progressDialog.hide();
				progressDialog.setMessage(getString(R.string.صبر_کنید));
				String[] dummyResults = new String[6];
				dummyResults[0] = dummyResults[2] = dummyResults[4] = "-";
				dummyResults[1] = dummyResults[3] = dummyResults[5] = "0";
				progressDialog.hide();
				launchPurchase(purchasType, dummyResults);
				return null;
			}
			
			// Both handlers pass route 4, the only route that uses this callback.
			public void bindQuery(PurchaseQueryCallbacks query){
				query.onSucceeded(items -> handleQueryResult(4, (List) items));
				query.onFailed(error -> handleQueryError(4, (Throwable) error));
			}
			
			@Override
			public Object invoke(Object query){
				bindQuery((PurchaseQueryCallbacks) query);
				return Unit.INSTANCE;
			}
		};
	}
	
	/**
	 * Only logs; the dialog shown for route 4 is not hidden here.
	 */
	private Unit onServiceFailed(Throwable cause){
		String errorMessage = getString(R.string.general_service_connection_failed_text);
		Log.d("POOOOOOLaki",errorMessage);
		return null;
	}
	
	/**
	 * Only logs, like onServiceFailed.
	 */
	private Unit onServiceNotConnected(){
		String errorMessage = getString(R.string.general_service_connection_not_connected_text);
		Log.d("POOOOOOLaki",errorMessage);
		return null;
	}
	
	/**
	 * Purchases are requested only while the connection state is still CONNECTED when this runs.
	 */
	private Unit onServiceConnected(){
		String connectedMessage = getString(R.string.general_service_connection_connected_text);
		Log.d("POOOOOOLaki",connectedMessage);
		if (serviceConnection.getState() == ConnectionStatus.State.CONNECTED){
			serviceBuilder.getPurchasedProducts(createPurchaseCallback());
		}
		return null;
	}
	
	/**
	 * Registers the three state handlers on the object passed to the connect callback; each
	 * handler just forwards to a method of this activity.
	 */
	private Unit onConnectionStateChanged(final ConnectionCallbacks state){
		ActivationActivity activity = ActivationActivity.this;
		state.onConnected(() -> activity.onServiceConnected());
		state.onFailed(cause -> activity.onServiceFailed((Throwable) cause));
		state.onDisconnected(() -> activity.onServiceNotConnected());
		return null;
	}
	
	/**
	 * Called from onStart and onResume; re-runs the route 5 inventory query when its helper is set
	 * up and no other async operation of that helper is running, so a second query is not started
	 * on top of the first. The route 8 and 9 helpers are not re-queried here.
	 */
	private void reattachListener(){
		if (bazaarHelper != null && bazaarHelper.isSetupDone() && !bazaarHelper.isAsyncInProgress()){
			bazaarHelper.queryInventoryAsync(bazaarListener);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////AsyncTasks//////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	//Activate
	private class VerifyPurchaseTask extends AsyncTask<String, String, Integer>{
		
		/**
		 * Params are route type, sku and the CartID,CostPaid,reagent text from finishPurchase. A
		 * reply starting with "0" clears the four stored purchase keys and returns the type, e.g.
		 * 5; any other reply returns 0.
		 */
		@Override
		protected Integer doInBackground(String... params){
			int purchaseType = Integer.parseInt(params[0]);
			int sku = Integer.parseInt(params[1]);
			String info = params[2];
			String response = LicenseActivity.setDeviceActiveModeByProfile(G.activityRequestCode,G.fallbackText,purchaseType,sku,info);
			if (response.startsWith("0")){
				G.prefs.edit().remove("AcceptReagent").remove("ReagentCode").remove("CartID").remove("CostPaid").apply();
				return Integer.parseInt(params[0]);
			}
			else{
				return 0;
			}
		}

		/**
		 * Stores the type or 0 as the activation state and closes this screen in both cases.
		 */
		@Override
		protected void onPostExecute(Integer result){
			MahsulatActivity.saveActivationState(result);
			finish();
		}
	};
	
	//General
	private class PurchaseCheckTask extends AsyncTask<String, String, Integer>{
		
		/**
		 * Server code 0 lets the chosen route go on, so the route number is returned; any other
		 * code is returned as is and is matched by the same switch below.
		 */
		@Override
		protected Integer doInBackground(String... params){
			int response = LicenseActivity.setDeviceActiveMode(G.activityRequestCode,G.fallbackText,0,1,params[1]);
			if (response == 0){
				return Integer.parseInt(params[0]);
			}
			else{
				return response;
			}
		}

		@Override
		protected void onPostExecute(Integer result){
			Intent intent;
			// Values with no case, such as 7 or a server code outside 1 to 9, do nothing further
			// here.
			switch (result){
				case 2: new PurchaseQueryTask().execute("2");break;
				case 1:
					intent = new Intent(ActivationActivity.this,PurchaseDrarariaActivity.class);
					intent.putExtra("userInfo", fullNameEdit.getText().toString() + ":" + mobileEdit.getText().toString());
					ActivationActivity.this.startActivityForResult(intent, 10);
					break;
				// Route 5's helper is created only now, and its inventory query starts once setup
				// calls back; the query result lands in bazaarListener.
				case 5:
					progressDialog.show();
					bazaarHelper = new iab.BillingClient(ActivationActivity.this, PaymentHelper.publicKeys[result]);
					bazaarHelper.startSetup(purchaseReceipt -> PurchaseCheckTask.this.attachBazaarListener(purchaseReceipt));
					break;
				case 4:
					progressDialog.show();
					bindBillingService();
					break;
				case 6:
					intent = new Intent(ActivationActivity.this,PurchaseDrarariaActivity.class);
					intent.putExtra("userInfo", fullNameEdit.getText().toString() + ":" + mobileEdit.getText().toString());
					intent.putExtra("isFreeRequest", true);
					ActivationActivity.this.startActivityForResult(intent, 10);
					break;
				// Creating or setting up the route 8 helper can throw; any exception hides the
				// dialog and shows the Myket message.
				case 8:
					try{
						progressDialog.show();
						myketHelper = new iab.BillingClient(ActivationActivity.this, PaymentHelper.publicKeys[result]);
						myketHelper.startSetup(purchaseReceipt -> PurchaseCheckTask.this.attachMyketListener(purchaseReceipt));
					}
					catch(Exception exception){
						progressDialog.hide();
						AppUtils.showMessageDialogAndFinish(ActivationActivity.this, getString(R.string.نصب_نبودن_مایکت), false);
					}
					break;
				// Unlike routes 5 and 8, the dialog is hidden before route 9's setup starts.
				case 9:
					progressDialog.hide();
					charkhooneHelper = new iab.BillingClient(ActivationActivity.this, PaymentHelper.publicKeys[result]);
					charkhooneHelper.startSetup(purchaseReceipt -> PurchaseCheckTask.this.attachCharkhooneListener(purchaseReceipt));
					break;
				case 3: AppUtils.showMessageDialogAndFinish(ActivationActivity.this, "در حال حاضر امکان پرداخت از این روش وجود ندارد", false);break;
			}
		}
		
		/**
		 * The setup result argument is not examined; the query is started whatever it holds.
		 */
		private void attachBazaarListener(iab.Purchase purchase){
			bazaarHelper.queryInventoryAsync(bazaarListener);
		}
		
		private void attachMyketListener(iab.Purchase purchase){
			myketHelper.queryInventoryAsync(myketListener);
		}
		
		private void attachCharkhooneListener(iab.Purchase purchase){
			charkhooneHelper.queryInventoryAsync(charkhooneListener);
		}
		
	};
	
	//At first Check
	private class PurchaseQueryTask extends AsyncTask<String, Void, String[]>{
		
		/**
		 * Passes the route code through with the reActive reply, since onPostExecute needs both
		 * and AsyncTask returns one value.
		 */
		@Override
		protected String[] doInBackground(String... params){
			String response = LicenseActivity.reActive(G.activityRequestCode,G.fallbackText,G.tertiaryText);
			String[] toPost = new String[2];
			toPost[0] = params[0];
			toPost[1] = response;
			return toPost;
		}

		/**
		 * A reply starting with "93,10" goes straight to finishPurchase with the route code;
		 * otherwise route 2 fetches amounts and opens the purchase screen. PurchaseCheckTask
		 * starts this task only with "2".
		 */
		@Override
		protected void onPostExecute(String[] result){
			progressDialog.hide();
			int purchaseType = Integer.parseInt(result[0]);
			progressDialog.setMessage(getString(R.string.صبر_کنید));
			if (result[1].startsWith("93,10")){
				finishPurchase(purchaseType);
			}
			else if(purchaseType == 2){
				new StartPurchaseTask().execute("-");
			}
		}
		
	};
	
	//Start Purchase
	private class StartPurchaseTask extends AsyncTask<String, String, String>{
		
		/**
		 * Asks for the amount text with the placeholder "-" and mode 3; the reply is passed
		 * unchanged as AmountInfo.
		 */
		@Override
		protected String doInBackground(String... params){
			String info = LicenseActivity.getAmount(G.activityRequestCode,params[0],3);
			return info;
		}

		/**
		 * Opens the purchase screen as route 2 with request code 10, so its result returns to
		 * finishPurchase.
		 */
		@Override
		protected void onPostExecute(String result){
			Intent intent = new Intent(ActivationActivity.this,PurchaseStartActivity.class);
			intent.putExtra("AmountInfo", result);
			intent.putExtra("userInfo", fullNameEdit.getText().toString() + ":" + mobileEdit.getText().toString());
			intent.putExtra("market", 2);
			ActivationActivity.this.startActivityForResult(intent, 10);
		}
		
	};
	
	//After Payment
	private class PurchaseResultTask extends AsyncTask<String, String, String[]>{
		
		/**
		 * Params come from the inventory listeners and the route 4 callback in the order route,
		 * package name, sku, token, price text, tier.
		 */
		@Override
		protected String[] doInBackground(String... params){
			return LicenseActivity.validatePurchase(params);
		}
		
		/**
		 * A reply whose first field is "0" stores the route under setResult, AcceptReagent as
		 * whether field 3 is "3", a fixed reagent code and the cost with non-digits removed, e.g.
		 * "12,000" becomes 12000. finishPurchase then reads setResult back and starts
		 * verification, and the activity is marked enabled and closed; any other reply only hides
		 * the dialog.
		 */
		@Override
		protected void onPostExecute(String[] result){
			super.onPostExecute(result);
			if (result[0].equals("0")){
				int purchaseType = Integer.parseInt(result[1]);
				String cost = result[2].replaceAll("[^0-9]", "");
				G.prefs.edit()
						.putInt("setResult",purchaseType)
						.putBoolean("AcceptReagent", result[3].equals("3"))
						.putString("ReagentCode", "ناشناس")
						.putLong("CostPaid", Long.parseLong(cost))
						.apply();
				finishPurchase(purchaseType);
				G.smartNahjEnabled = true;
				finish();
			}
			progressDialog.hide();
		}
		
	};
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////OverRiden Events/////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void attachBaseContext(Context base){
		// Wraps the base context with ViewPump so its view inflation hooks apply to this screen's
		// layout.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
	}
	
	/**
	 * Extras may carry FullName, Mobile, Message and isNew. A prefilled name or mobile fills both
	 * fields and hides them, so the user only chooses a route. Each purchase button shows only
	 * when its G flag is on and the app is not yet enabled; once SMARTNAHJALBALAGHE is true, every
	 * button and both labels are hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (G.fullscreen){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activation_activity);
		// A null fallbackText triggers SplashActivity.reportNetworkInfo, since the license calls
		// in the tasks pass G.fallbackText.
		if(G.fallbackText == null){
			SplashActivity.reportNetworkInfo();
		}
        activeInstance = this;
        // Guards against building a second dialog; onCreate runs on a fresh instance, where it is
        // null.
        if(progressDialog == null){
	        progressDialog = new LoadingDialog(this);
	        progressDialog.setMessage(getString(R.string.صبر_کنید));
			progressDialog.setCancelable(false);
			progressDialog.setInverseBackgroundForced(false);
        }
		rightPanel = (LinearLayout)findViewById(R.id.panRight);
		leftPanel = (LinearLayout)findViewById(R.id.panLeft);
		upPanel = (LinearLayout)findViewById(R.id.panUp);
		bottomPanel = (LinearLayout)findViewById(R.id.panBottom);
		Bundle params = this.getIntent().getExtras();
		String fullName = "";
		String mobile = "";
		if (params != null){
			fullName = params.getString("FullName", "");
			mobile = params.getString("Mobile", "");
			String message = params.getString("Message", "");
			if (!message.equals("")){
				Crouton.makeText(this, message, G.secondaryToastStyle).show();
			}
			isNew = params.getBoolean("isNew", false);
		}
		fullNameEdit = (EditText)findViewById(R.id.FullName);
		mobileEdit = (EditText)findViewById(R.id.Mobile);
		if (fullName.length() > 0 || mobile.length() > 0){
			fullNameEdit.setText(fullName);
			mobileEdit.setText(mobile);
			fullNameEdit.setVisibility(View.GONE);
			mobileEdit.setVisibility(View.GONE);
		}
		activationLabel = (TextView)findViewById(R.id.txtActivationLabel);
		activationDetailLabel = (TextView)findViewById(R.id.txtActivationDetailLabel);
		activationLabel.setText(isNew ? getString(R.string.فعالسازی_برنامه) : getString(R.string.فعالسازی_مجدد));
		activationDetailLabel.setText(isNew ? getString(R.string.توضیحات_اولین_خرید) : getString(R.string.توضیحات_فعالسازی_مجدد));
		drarariaButton = (Button)findViewById(R.id.btnPurchaseDrararia);
		directButton = (Button)findViewById(R.id.btnPurchaseDirect);
		apButton = (Button)findViewById(R.id.btnPurchaseAP);
		bazaarButton = (Button)findViewById(R.id.btnPurchaseBazaar);
		playButton = (Button)findViewById(R.id.btnPurchasePlay);
		freeButton = (Button)findViewById(R.id.btnPurchaseFree);
		iranAppsButton = (Button)findViewById(R.id.btnPurchaseIranApps);
		myketButton = (Button)findViewById(R.id.btnPurchaseMyket);
		charkhooneButton = (Button)findViewById(R.id.btnPurchaseCharkhoone);
        drarariaButton.setOnClickListener(view -> onDrarariaClick(view));
		directButton.setOnClickListener(view -> onDirectClick(view));
		apButton.setOnClickListener(view -> onApClick(view));
		bazaarButton.setOnClickListener(view -> onBazaarClick(view));
		playButton.setOnClickListener(view -> onPlayClick(view));
		freeButton.setOnClickListener(view -> onFreeClick(view));
		iranAppsButton.setOnClickListener(view -> onIranAppsClick(view));
		myketButton.setOnClickListener(view -> onMyketClick(view));
		charkhooneButton.setOnClickListener(view -> onCharkhooneClick(view));
		// Read before the visibility lines below, which all depend on it.
		G.smartNahjEnabled = G.prefs.getBoolean("SMARTNAHJALBALAGHE", false);
		drarariaButton.setVisibility(G.soundEnabled && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		directButton.setVisibility(G.showHints && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		apButton.setVisibility(G.autoScroll && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		bazaarButton.setVisibility(G.payThroughBazaar && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		playButton.setVisibility(G.billingGooglePlay && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		freeButton.setVisibility(G.billingEnabled && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		iranAppsButton.setVisibility(G.billingIranApps && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		myketButton.setVisibility(G.chargeEnabled && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		charkhooneButton.setVisibility(G.premiumEnabled && !G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		activationDetailLabel.setVisibility(!G.smartNahjEnabled ? View.VISIBLE:View.GONE);
		activationLabel.setVisibility(G.smartNahjEnabled ? View.GONE:View.VISIBLE);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Resumes a route 5 query that may be pending when the screen comes back.
		reattachListener();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
        // Hides any dialog left shown when the activity returns to the foreground, e.g. after a
        // market screen closes.
        progressDialog.hide();
		reattachListener();
	}
	
	/**
	 * Disconnects the route 4 service first, then disposes and nulls all three iab helpers through
	 * releaseHelpers(0).
	 */
	@Override
	protected void onDestroy(){
		if (serviceConnection != null){
			serviceConnection.disconnect();
		}
		super.onDestroy();
		releaseHelpers(0);
	}
	
	/**
	 * View.setBackgroundResource returns early when given the id it already holds, so each panel
	 * is first cleared with 0 to make the drawable load again for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		rightPanel.setBackgroundResource(0);
		rightPanel.setBackgroundResource(R.drawable.bg6_6);
		leftPanel.setBackgroundResource(0);
		leftPanel.setBackgroundResource(R.drawable.bg4_4);
		upPanel.setBackgroundResource(0);
		upPanel.setBackgroundResource(R.drawable.bg2_2);
		bottomPanel.setBackgroundResource(0);
		bottomPanel.setBackgroundResource(R.drawable.bg8_8);
	}
	
	/**
	 * The dialog is dismissed first for every result. Since && binds tighter than ||, the first
	 * branch runs for requestCodes[4], or for a route 5, 8 or 9 code that the matching helper did
	 * not handle; a code a helper did handle skips both branches. Request code 10, from
	 * PurchaseDrarariaActivity or PurchaseStartActivity, sends its result code to finishPurchase.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		progressDialog.dismiss();
		if (requestCode == PaymentHelper.requestCodes[4] ||
			requestCode == PaymentHelper.requestCodes[5] && !bazaarHelper.handleActivityResult(requestCode, resultCode, data) ||
			requestCode == PaymentHelper.requestCodes[8] && !myketHelper.handleActivityResult(requestCode, resultCode, data) ||
			requestCode == PaymentHelper.requestCodes[9] && !charkhooneHelper.handleActivityResult(requestCode, resultCode, data)){
			// Not handled by a billing helper
			super.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == 10){
			finishPurchase(resultCode);
		}
	}
	
}
