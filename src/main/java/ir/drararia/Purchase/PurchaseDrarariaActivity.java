/*
 * Collects a name, mobile number and 15-digit serial, and runs a license activation exchange
 * through static calls on LicenseActivity. On create, FetchStatusTask asks reActive for the
 * current state behind a loading dialog. Pressing submit runs SerialSubmitTask, which chains
 * requestActive, verifyActive and submitActive for as long as each reply carries action 10 or 11.
 * Both tasks turn the reply into a {Boolean, String} pair through parseResponse and show the
 * message. On success they set G.smartNahjEnabled and close with result code 1.
 */
package ir.drararia.Purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.LoadingDialog;
import app.common.NetworkChecker;
import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;
import license.LicenseActivity;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PurchaseDrarariaActivity extends Activity {

	/**
	 * These are static so that SerialSubmitTask's doInBackground can read what the submit click
	 * stored, which means the click must set them before execute. Every instance of this activity
	 * shares them.
	 */
	private static String userName, mobile, serialNumber;
	EditText nameEdit, mobileEdit, serialEdit;
	TextView resultText;
	Button submitButton;
	private LoadingDialog progressDialog;

	// Parses a "state,action,..." server reply into { success flag, message }
	public static Object[] parseResponse(String result, Activity activity) {
		// Field 0 is the state and field 1 the action. A missing field or a non-number throws and
		// lands in the catch, which returns false with a fixed message.
		try {
			int state, action;
			state = Integer.parseInt(result.split(",")[0]);
			action = Integer.parseInt(result.split(",")[1]);
			String resultText = "";

			// Each known action maps to its own string resource. Action 93 leaves the message
			// empty, and any other code appends the number to the code100 text, so action 5 gives
			// that text followed by 5.
			switch (action) {
				case 10:
					resultText += activity.getString(R.string.Saba_active_code10);
					break;
				case 11:
					resultText += activity.getString(R.string.Saba_active_code11);
					break;
				case 20:
					resultText += activity.getString(R.string.Saba_active_code20);
					break;
				case 60:
					resultText += activity.getString(R.string.Saba_active_code60);
					break;
				case 61:
					resultText += activity.getString(R.string.Saba_active_code61);
					break;
				case 62:
					resultText += activity.getString(R.string.Saba_active_code62);
					break;
				case 63:
					resultText += activity.getString(R.string.Saba_active_code63);
					break;
				case 64:
					resultText += activity.getString(R.string.Saba_active_code64);
					break;
				case 65:
					resultText += activity.getString(R.string.Saba_active_code65);
					break;
				case 66:
					resultText += activity.getString(R.string.Saba_active_code66);
					break;
				case 67:
					resultText += activity.getString(R.string.Saba_active_code67);
					break;
				case 70:
					resultText += activity.getString(R.string.Saba_active_code70);
					break;
				case 71:
					resultText += activity.getString(R.string.Saba_active_code71);
					break;
				case 72:
					resultText += activity.getString(R.string.Saba_active_code72);
					break;
				case 73:
					resultText += activity.getString(R.string.Saba_active_code73);
					break;
				case 80:
					resultText += activity.getString(R.string.Saba_active_code80);
					break;
				case 83:
					resultText += activity.getString(R.string.Saba_active_code83);
					break;
				case 93:
					// no message for this code
					break;
				default:
					resultText += activity.getString(R.string.Saba_active_code100) + action;
					break;
			}

			// Success needs both conditions. For example, "92,11,x" gives {true, code11 text},
			// while "90,10,x" gives {false, code10 text} because state 90 is outside 91 to 93.
			return new Object[] { (action == 10 || action == 11) && (state == 91 || state == 92 || state == 93), resultText };
		} catch (Exception ignored) {
			return new Object[] { false, "خطا در تجزیه داده ها" };
		}
	}

	/**
	 * Stores the mobile in the static field and returns it unchanged; the submit handler ignores
	 * the return value.
	 */
	static String setMobile(String s) {
		mobile = s;
		return s;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with ViewPump so its interceptors apply to the views this
		// activity inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	public void finishWithSuccess() {
		// The work is posted to the UI thread because both tasks call this method. Nothing happens
		// unless G.smartNahjEnabled is already true, and both tasks set it just before calling.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (G.smartNahjEnabled) {
					setResult(1);
					finish();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (G.fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.purchase_drararia_activity);

		nameEdit = findViewById(R.id.edtName);
		mobileEdit = findViewById(R.id.edtMobile);
		Bundle extras = getIntent().getExtras();

		// When the intent carries userInfo as "name:mobile", both fields are filled and hidden,
		// leaving only the serial to enter. The default "-:-" fills both with "-".
		if (extras != null) {
			String userInfo = extras.getString("userInfo", "-:-");
			String[] arr = userInfo.split(":");
			nameEdit.setText(arr[0]);
			mobileEdit.setText(arr[1]);
			nameEdit.setVisibility(View.GONE);
			mobileEdit.setVisibility(View.GONE);
		}

		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(getString(R.string.صبر_کنید));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);

		// Without a network the activity closes at once with a toast, before any listener or task
		// is set up.
		if (!NetworkChecker.isConnected(G.appContext)) {
			finish();
			Toast.makeText(G.appContext, getString(R.string.عدم_اتصال_به_اینترنت), Toast.LENGTH_LONG).show();
			return;
		}

		mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		serialEdit = findViewById(R.id.edtSerial);
		serialEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		serialEdit.addTextChangedListener(serialWatcher);
		serialEdit.setVisibility(View.VISIBLE);

		nameEdit.requestFocus();

		resultText = findViewById(R.id.txtResult);

		// The status check runs on every create, so a reply that already succeeds closes the
		// screen before the user types anything.
		try {
			new FetchStatusTask().execute();
		} catch (Exception e) {
			resultText.setText(e.getMessage());
		}

		submitButton = findViewById(R.id.btnSubmit);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				userName = nameEdit.getText().toString();
				setMobile(mobileEdit.getText().toString());
				// The mask's underscores and dashes are stripped before the length check. For
				// example, "12345-678__-_____" leaves 8 characters and shows the incomplete-serial
				// message.
				serialNumber = serialEdit.getText().toString().replaceAll("_", "").replaceAll("-", "");
				if (serialNumber.length() == 15) {
					new SerialSubmitTask().execute();
				} else {
					if (serialNumber.length() == 0)
						resultText.setText(getString(R.string.شماره_سریال_وارد_نشده));
					else
						resultText.setText(getString(R.string.شماره_سریال_کامل_ارسال_نشده_است));
				}
			}
		});

		Button cancelButton = findViewById(R.id.btnCancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				finish();
			}
		});
	}

	// Formats the typed serial as XXXXX-XXXXX-XXXXX, padding missing digits with '_'
	TextWatcher serialWatcher = new TextWatcher() {
		private String previousText = "";
		private String blankText = "";
		private String serialMask = "_______________";

		@Override
		public void beforeTextChanged (CharSequence s, int start, int before, int count) {
		}

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {
			// setText below fires this method again with the formatted text, and comparing against
			// previousText stops that re-entry from looping.
			if (!s.toString().equals(previousText)) {
				// Keeps only digits and dots, dropping dashes and mask underscores.
				String serial = s.toString().replaceAll("[^\\d.]", "");
				String preSerial = previousText;

				preSerial = preSerial.replaceAll("[^\\d.]", "");

				int l = serial.length();
				int p = l;

				// move the cursor past each inserted dash
				int i = 5;
				// Adds one position for the dash after 5 digits and one after 10. With 7 digits p
				// becomes 8; with 12 or 15 digits it becomes 14 or 17.
				while (i <= l && i < 12) {
					p++;
					i += 5;
				}

				// If the digits are unchanged but the text shrank, the user deleted a dash or
				// underscore, so the cursor steps back one.
				if (serial.equals(preSerial) && before > count) {
					p--;
				}

				// Padding to 15 keeps the three substrings in range. Input longer than 15 keeps
				// only its first 15 characters in the format.
				if (serial.length() < 15) {
					serial += serialMask.substring(serial.length());
				}

				serial = String.format("%s-%s-%s",
						serial.substring(0, 5),
						serial.substring(5, 10),
						serial.substring(10, 15)
				);

				if (p < 0) p = 0;

				previousText = serial;

				// With no digits left the field is reset to blankText instead of an all-underscore
				// mask.
				if (l == 0) {
					previousText = blankText;
				}

				serialEdit.setText(previousText);

				// Clamps the cursor to the text length, because p can exceed it.
				serialEdit.setSelection(p >= previousText.length() ? previousText.length() : p);
			}
		}

		@Override
		public void afterTextChanged (Editable s) {
		}
	};

	private class FetchStatusTask extends AsyncTask<String, Void, Object[]> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Object[] doInBackground (String... params) {
			// The network call runs off the UI thread; parsing here only reads string resources
			// through the activity.
			return parseResponse(
					LicenseActivity.reActive(
							G.activityRequestCode,
							G.fallbackText,
							G.tertiaryText
					), PurchaseDrarariaActivity.this
			);
		}

		@Override
		protected void onProgressUpdate (Void... values) {
		}

		@Override
		protected void onPostExecute (Object[] result) {
			resultText.setText((String) result[1]);
			progressDialog.hide();
			// The flag is set before finishWithSuccess, which does nothing while it is false.
			if ((Boolean) result[0]) {
				G.smartNahjEnabled = true;

				finishWithSuccess();
			}
		}
	}

	private class SerialSubmitTask extends AsyncTask<String, Void, Object[]> {
		@Override
		protected void onPreExecute() {
			resultText.setText(R.string.صبر_کنید);
		}

		@Override
		protected Object[] doInBackground (String... params) {
			// Joins the fields with '&' and puts a literal '-' third. For example, name "n" and
			// mobile "0912" give "n&0912&-&" followed by G.tertiaryText.
			String userInfo = userName + "&" + mobile + "&-&" + G.tertiaryText;
			String result = LicenseActivity.requestActive(
					G.activityRequestCode,
					serialNumber,
					G.fallbackText,
					userInfo
			);
			// A null reply gets the fixed parse-error message. Any reply not starting with "90,"
			// is reported as action 20 with a false flag.
			if (result == null) {
				return new Object[] { false, "خطا در تجزیه داده ها" };
			} else if (!result.startsWith("90,")) {
				return parseResponse("90,20,", PurchaseDrarariaActivity.this);
			} else if (result.split(",")[1].equals("10") || result.split(",")[1].equals("11")) {
				String code = result.split(",")[2];
				result = LicenseActivity.verifyActive(
						G.activityRequestCode,
						serialNumber,
						G.fallbackText,
						userInfo,
						code
				);
				if (result.split(",")[1].equals("10") || result.split(",")[1].equals("11")) {
					result = LicenseActivity.submitActive(
							G.activityRequestCode,
							serialNumber,
							G.fallbackText,
							userInfo,
							code
					);
					return parseResponse(result, PurchaseDrarariaActivity.this);
				} else {
					return parseResponse(result, PurchaseDrarariaActivity.this);
				}
			} else {
				return parseResponse(result, PurchaseDrarariaActivity.this);
			}
		}

		@Override
		protected void onProgressUpdate (Void... values) {
		}

		@Override
		protected void onPostExecute (Object[] result) {
			// Unlike FetchStatusTask, this task shows no dialog; the wait text set in onPreExecute
			// is its only progress sign.
			resultText.setText((String) result[1]);
			if ((Boolean) result[0]) {
				G.smartNahjEnabled = true;

				finishWithSuccess();
			}
		}
	}
}
