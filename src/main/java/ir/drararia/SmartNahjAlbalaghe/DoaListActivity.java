/*
 * Shows a searchable list of entries for the menu id passed in the launching intent, and filters
 * the list as the user types. onCreate sets up the window, reloads the shared settings held in G,
 * loads the entries for the id and binds them to one adapter. The search box drives that adapter's
 * filter. While started, the activity registers itself in G so that G.finishAllActivities can
 * close it, and it reloads its four border panel backgrounds after configuration changes.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.adapter.DoaListAdapter;

import app.audio.Doa;

import app.common.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DoaListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (G.fullscreen) {
			// Full screen
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// This comes after requestWindowFeature because the platform rejects window features once
		// content has been set.
		setContentView(R.layout.doa_list_activity);

		// The flag can only be turned on here: once it is true in G, it stays true even if the
		// stored preference is false.
		G.smartNahjEnabled = G.smartNahjEnabled || G.prefs.getBoolean("SMARTNAHJALBALAGHE",
				false);

		AppUtils.applyTypeface(this, findViewById(android.R.id.content), G.defaultFont);

		rightPanel = (LinearLayout) findViewById(R.id.panRight);
		leftPanel = (LinearLayout) findViewById(R.id.panLeft);
		upPanel = (LinearLayout) findViewById(R.id.panUp);
		bottomPanel = (LinearLayout) findViewById(R.id.panBottom);
		
		// If no writable storage folder is found, G posts an error dialog and returns early, so
		// the settings fields keep their previous values.
		G.loadSettings(this);

		Bundle extras = getIntent().getExtras();
		// The id is 1 when the intent has no extras; extras without a MenuID key yield 0, because
		// Bundle.getInt returns 0 for a missing key.
		int menuID = 1;
		if (extras != null)
			menuID = extras.getInt("MenuID");
		
		EditText search = (EditText) findViewById(R.id.tab_inputSearch);
		ListView list = (ListView) findViewById(R.id.tab_lv);
		TextView txtFaslName = (TextView) findViewById(R.id.txtListHeader);
		txtFaslName.setTypeface(Typeface.createFromAsset(G.appContext.getAssets(),
				"fonts/"+ G.appContext.getResources().getStringArray(R.array.FontMenuNames)[G.fontMenuId]));

		ArrayList<Doa> lstDoa = new ArrayList<Doa>();

		// The id -100 selects a fixed title. For any other id the list must hold at least one
		// entry, because get(0) supplies the header text.
		lstDoa = Doa.loadList(menuID);

		// Set title of this activity
		txtFaslName.setText(menuID == -100 ? "\u0641\u0647\u0631\u0633\u062a \u0628\u0631\u06af\u0632\u06cc\u062f\u0647 \u0634\u062e\u0635\u06cc" : lstDoa.get(0).faslTitle);

		// Declared final so the text watcher below can reach it; the same adapter is filtered and
		// set on the list.
		final DoaListAdapter doaListAdapter = new DoaListAdapter(this, R.id.lstQuran, lstDoa);
		search.setInputType(InputType.TYPE_CLASS_TEXT);
		search.setTypeface(G.defaultFont);
		
		/* Register a listener for searching text as the user types here */
		search.addTextChangedListener(new TextWatcher() {
			
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence criteria, int start, int before,
                                          int after) { }

			// Refilters with the whole current text on every edit. Arabic yeh and alef maksura
			// both become Persian yeh, and Persian kaf becomes Arabic kaf, so the two keyboard
			// forms of the same word give the same query.
			public void onTextChanged(CharSequence criteria, int start, int before, int count) {
                
            	String filterCriteria = criteria.toString();
				
				// Normalizing Arabic and Persian alphabet chars
				
				// Replacing Arabic yeh with Persian yeh
				filterCriteria = filterCriteria.replace('\u064a', '\u06cc');
				// Replacing alef maksura with Persian yeh
				filterCriteria = filterCriteria.replace('\u0649', '\u06cc');
				// Replacing Persian kaf with Arabic kaf
				filterCriteria = filterCriteria.replace('\u06a9', '\u0643');

                doaListAdapter.getFilter().filter(filterCriteria);
            }
        });
		
		list.setAdapter(doaListAdapter);
	}

	/**
	 * These border panels are kept as fields only so that onConfigurationChanged can reset their
	 * backgrounds.
	 */
	LinearLayout rightPanel;
    LinearLayout leftPanel;
    LinearLayout upPanel;
    LinearLayout bottomPanel;

	
	@Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump lets the font interceptor installed in G.onCreate style the views
        // inflated here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads shared settings whenever a screen started for a result returns.
        G.loadSettings(this);
    }


	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing to 0 first forces a reload, because setBackgroundResource ignores an id that is
        // already set; without it the drawable would not be re-resolved for the new configuration.
        rightPanel.setBackgroundResource(0);
		rightPanel.setBackgroundResource(R.drawable.bg6_6);
		leftPanel.setBackgroundResource(0);
		leftPanel.setBackgroundResource(R.drawable.bg4_4);
		upPanel.setBackgroundResource(0);
		upPanel.setBackgroundResource(R.drawable.bg2_2);
		bottomPanel.setBackgroundResource(0);
		bottomPanel.setBackgroundResource(R.drawable.bg8_8);
    }


	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Clears the reference stored in onStart so G no longer points at a destroyed activity.
		G.doaListActivity = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		G.doaListActivity = this;
	}
}
