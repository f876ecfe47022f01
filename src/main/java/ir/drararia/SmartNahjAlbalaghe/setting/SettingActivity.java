/*
 * Hosts the settings screen: two settings fragments in a ViewPager with icon tabs, plus buttons
 * for help and for the products screen. onCreate prepares a reusable progress dialog, loads
 * settings, builds the pager on the tab saved under "SettingActiveTab", and uses a visit counter
 * to decide whether the help panel starts open. The instance is published in G.settingActivity
 * from onStart until onDestroy clears it, so other code can reach the dialog while the screen
 * lives. Page changes write their position back to the preference that setupPager reads on the
 * next creation.
 */
package ir.drararia.SmartNahjAlbalaghe.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.MahsulatActivity;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsOtherFragment;
import app.settings.TextSettingsFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SettingActivity extends AppCompatActivity {

    /**
     * Other code reaches it through G.settingActivity while this screen lives. It is made each
     * time this activity is created.
     */
    public ProgressDialog progressDialog;
    LinearLayout rightPanel;
    LinearLayout leftPanel;
    LinearLayout upPanel;
    LinearLayout bottomPanel;
    LinearLayout helpPanel;
    private Button helpButton;
    private Button productsButton;
    private Activity activity = this;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // As in SearchActivity, clearing to 0 first keeps the same resource id from being skipped
        // as a repeat, so the drawable reloads for the new configuration.
        rightPanel.setBackgroundResource(0);rightPanel.setBackgroundResource(R.drawable.bg6_6);
        leftPanel.setBackgroundResource(0);leftPanel.setBackgroundResource(R.drawable.bg4_4);
        upPanel.setBackgroundResource(0);upPanel.setBackgroundResource(R.drawable.bg2_2);
        bottomPanel.setBackgroundResource(0);bottomPanel.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the shared progress dialog's look, then hide it
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key can't close the dialog while it is showing.
        progressDialog.setCancelable(false);
        progressDialog.setInverseBackgroundForced(false);
        // Showing first lets the dialog build its own layout, so the custom layout set next
        // replaces it instead of being overwritten on first show. dismiss then hides the dialog
        // until other code shows it again.
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progressdialog);
        // A transparent window background leaves only the custom layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        progressDialog.dismiss();

        G.loadSettings(this);
        if (G.fullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setting_activity);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saved asynchronously with apply; setupPager reads it on the next creation to
                // reopen the same tab.
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putInt("SettingActiveTab", position);
                editor.apply();
            }
        });
        setupPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        addTabIcons();

        rightPanel = (LinearLayout) findViewById(R.id.panRight);
        leftPanel = (LinearLayout) findViewById(R.id.panLeft);
        upPanel = (LinearLayout) findViewById(R.id.panUp);
        bottomPanel = (LinearLayout) findViewById(R.id.panBottom);
        helpPanel = (LinearLayout) findViewById(R.id.pHelp);
        // The help panel opens by itself only on the second visit
        int helpVisits = G.prefs.getInt("HELP_SettingInt", 0);
        // A stored 1, which means the second creation, shows the panel, and every other value
        // hides it. The counter then rises by one and is committed synchronously, so the next
        // creation reads the new value.
        if (helpVisits == 1) helpPanel.setVisibility(View.VISIBLE);
        else helpPanel.setVisibility(View.GONE);
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("HELP_SettingInt", ++helpVisits);
        editor.commit();

        helpButton = (Button) findViewById(R.id.btnTL);
        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                helpPanel.setVisibility(View.VISIBLE);
            }
        });

        productsButton = (Button) findViewById(R.id.btnTR);
        productsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each click starts a new MahsulatActivity on top of this one.
                Intent myIntent = new Intent(SettingActivity.this, MahsulatActivity.class);
                startActivity(myIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the only place the reference is cleared, so it stays set after onStop until the
        // activity is destroyed.
        G.settingActivity = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the back key is handled here. The first press closes an open help panel,
                // otherwise the screen finishes with the push-up animation, and returning true
                // keeps the default handling from running.
                if (helpPanel.getVisibility() == View.VISIBLE) {
                    helpPanel.setVisibility(View.GONE);
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start, including a return from MahsulatActivity, so the reference points to
        // this instance while it is visible.
        G.settingActivity = this;
    }

    private void setupPager(ViewPager viewPager) {
        SettingPagerAdapter adapter = new SettingPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SettingsOtherFragment(), getString(R.string.تنظیمات_سایر));
        adapter.addFragment(new TextSettingsFragment(), getString(R.string.تنظیمات_متن));
        viewPager.setAdapter(adapter);
        // Defaults to index 1, the second page added above, when no tab has been saved yet.
        viewPager.setCurrentItem(G.prefs.getInt("SettingActiveTab", 1));
    }

    private void addTabIcons() {
        // The tab order must match the adapter order: tab 0 pairs with SettingsOtherFragment and
        // tab 1 with TextSettingsFragment, each with a left icon. These custom views replace the
        // titles that setupWithViewPager took from getPageTitle.
        TextView tv1 = (TextView) LayoutInflater.from(SettingActivity.this).inflate(R.layout.custom_tab,
                null);
        tv1.setText(getString(R.string.تنظیمات_سایر));
        tv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setting_other, 0, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tv1);
        tv1 = (TextView) LayoutInflater.from(SettingActivity.this).inflate(R.layout.custom_tab, null);
        tv1.setText(getString(R.string.تنظیمات_متن));
        tv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setting_text, 0, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tv1);
    }

    /**
     * Keeps two lists in step through addFragment. Unlike the search adapter, it returns the
     * stored titles from getPageTitle.
     */
    class SettingPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public SettingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }
    }
}
