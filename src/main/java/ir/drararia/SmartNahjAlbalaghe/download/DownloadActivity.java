/*
 * Hosts a four-tab pager of download categories and saves the chosen tab in G.prefs under
 * "DownloadActiveTab", so the next visit reopens it, or tab 2 when nothing is stored. onCreate has
 * to keep its order: setupViewPager fills the adapter, setupWithViewPager builds tabs from the
 * adapter's titles, and only then can initTabViews attach custom views to those tabs. A help panel
 * opens automatically through a visit counter in G.prefs or on demand through a button, and the
 * back key hides it before it closes the screen. Results from other screens either refresh the
 * static adapters of the four category fragments or open PageActivity.
 */
package ir.drararia.SmartNahjAlbalaghe.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.doa.download.DoaCategory1Fragment;
import app.doa.download.DoaCategory2Fragment;
import app.doa.download.DoaCategory3Fragment;
import app.doa.download.MadahCategoryFragment;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.PageActivity;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.util.ArrayList;
import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DownloadActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    /**
     * Static, so it is reachable without an activity reference; each onCreate reassigns it to the
     * newest instance's pager.
     */
    public static ViewPager viewPager;
    /**
     * Assigned in onCreate and used by onConfigurationChanged, which therefore must run after
     * onCreate.
     */
    LinearLayout rightPanel, leftPanel, upPanel, bottomPanel;
    TextView bookmarkText, lastReadText, pagesText, spaceLeftText, spaceRightText, spaceUpText;
    private LinearLayout helpPanel;
    private Button tlButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results 800 and 900 redraw all four tab lists; each static adapter may still be null,
        // so each is checked.
        if (requestCode == 800 || requestCode == 900) {
            // Refresh the lists of all tabs
            if (MadahCategoryFragment.adapter != null)
                MadahCategoryFragment.adapter.notifyDataSetChanged();
            if (DoaCategory3Fragment.adapter != null)
                DoaCategory3Fragment.adapter.notifyDataSetChanged();
            if (DoaCategory2Fragment.adapter != null)
                DoaCategory2Fragment.adapter.notifyDataSetChanged();
            if (DoaCategory1Fragment.adapter != null)
                DoaCategory1Fragment.adapter.notifyDataSetChanged();
        } else if (requestCode == 5001) {
            // For 5001 only RESULT_OK acts, and it reads data, so such a reply must carry an
            // Intent; the "Suraye" string is passed on as "Pos" with "Select" set to true. Any
            // other request code does nothing here.
            if (resultCode == RESULT_OK) {
                Intent resultIntent = new Intent(this, PageActivity.class);
                resultIntent.putExtra("Pos", data.getStringExtra("Suraye"));
                resultIntent.putExtra("Select", true);
                startActivity(resultIntent);
                // Called right after startActivity so the fade pair applies to this transition.
                overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // As in the other screens, each panel is cleared to 0 first because setBackgroundResource
        // ignores a repeat of the id it already holds.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any G.fullscreen or G.prefs read below.
        G.loadSettings(this);

        if (G.fullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.download_activity);
        // Combined with OR, so a true value already held stays true even when the stored flag is
        // false or missing, which reads as false.
        G.smartNahjEnabled = G.smartNahjEnabled || G.prefs.getBoolean("SMARTNAHJALBALAGHE", false);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                SharedPreferences.Editor editor = G.prefs.edit();
                // Saves each selected tab index with apply, which writes in the background;
                // setupViewPager reads the same key to restore it.
                editor.putInt("DownloadActiveTab", arg0);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
        // Must come before setupWithViewPager, which creates one tab per adapter page and titles
        // it with getPageTitle.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager; before it, getTabAt would have no tabs to return.
        initTabViews();

        rightPanel = findViewById(R.id.panRight);
        leftPanel = findViewById(R.id.panLeft);
        upPanel = findViewById(R.id.panUp);
        bottomPanel = findViewById(R.id.panBottom);

        // The help panel opens by itself only on the second visit
        int cnt = G.prefs.getInt("HELP_DownloadInt", 0);
        helpPanel = findViewById(R.id.pHelp);
        // Counter trace: the first visit reads 0, hides the panel and stores 1; the second reads
        // 1, shows it and stores 2; from the third visit on it stays hidden. The counter keeps
        // growing on every visit, and commit writes it synchronously.
        if (cnt == 1) {
            helpPanel.setVisibility(View.VISIBLE);
            // A clickable panel handles touches itself, so they do not reach the views beneath it.
            helpPanel.setClickable(true);
        } else
            helpPanel.setVisibility(View.GONE);
        cnt += 1;
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("HELP_DownloadInt", cnt);
        editor.commit();
        tlButton = findViewById(R.id.btnTL);
        // The button reopens the panel on any visit, whatever the counter holds.
        tlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpPanel.setVisibility(View.VISIBLE);
                helpPanel.setClickable(true);
            }

        });

        bookmarkText = findViewById(R.id.txtBookmark);
        lastReadText = findViewById(R.id.txtLastRead);
        pagesText = findViewById(R.id.txtPages);
        spaceLeftText = findViewById(R.id.txtSpaceLeft);
        spaceRightText = findViewById(R.id.txtSpaceRight);
        spaceUpText = findViewById(R.id.txtSpaceUp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Tab positions follow the add order: 0 DoaCategory3Fragment, 1 DoaCategory2Fragment, 2
     * DoaCategory1Fragment, 3 MadahCategoryFragment (the reciters).
     */
    private void setupViewPager(ViewPager viewPager) {

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new DoaCategory3Fragment(), getString(R.string.کلمات_قصار));
        adapter.addFragment(new DoaCategory2Fragment(), getString(R.string.نامه_ها));
        adapter.addFragment(new DoaCategory1Fragment(), getString(R.string.خطبه_ها));
        adapter.addFragment(new MadahCategoryFragment(), getString(R.string.قاریان));

        viewPager.setAdapter(adapter);
        // With no saved value, index 2 opens, which is the DoaCategory1Fragment tab.
        viewPager.setCurrentItem(G.prefs.getInt("DownloadActiveTab", 2));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first hides a visible help panel and keeps the screen; otherwise it
                // finishes with the push-up animation. Either way, true is returned so the key is
                // consumed, and other keys go to super.
                if (helpPanel.getVisibility() == View.VISIBLE)
                    helpPanel.setVisibility(View.GONE);
                else {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i in
     * each refers to the same page. getItem returns the very instances that were added, and
     * getCount is how many were added.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Expects exactly the four tabs from setupViewPager, with texts in the same order; getTabAt
     * returns null for an index with no tab.
     */
    private void initTabViews() {
        // Inflating with a null parent drops the layout params of custom_tab's root, and the cast
        // requires that root to be a TextView.
        TextView txtTab1 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        txtTab1.setText(getString(R.string.کلمات_قصار));
        tabLayout.getTabAt(0).setCustomView(txtTab1);
        TextView txtTab2 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        txtTab2.setText(getString(R.string.نامه_ها));
        tabLayout.getTabAt(1).setCustomView(txtTab2);
        TextView txtTab3 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        txtTab3.setText(getString(R.string.خطبه_ها));
        tabLayout.getTabAt(2).setCustomView(txtTab3);
        TextView txtTab4 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        txtTab4.setText(getString(R.string.قاریان));
        tabLayout.getTabAt(3).setCustomView(txtTab4);

    }
}
