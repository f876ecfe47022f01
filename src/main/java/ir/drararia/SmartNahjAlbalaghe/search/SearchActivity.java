/*
 * Hosts a tabbed search screen whose pages are search fragments held in a ViewPager. It picks the
 * tab set and the start tab from the launch extras, or else from the stored "SearchActiveTab"
 * preference. onCreate builds the pager through setupPager, links the TabLayout, then labels the
 * tabs with addTabViews, whose full flag must match setupPager's choice of two or three pages.
 * Every page change writes its position back to "SearchActiveTab", and onActivityResult reads that
 * same key to rerun the search on that tab's result list. A per-screen counter in preferences
 * decides whether the help panel starts open, and the back key closes the panel before leaving.
 */
package ir.drararia.SmartNahjAlbalaghe.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.util.ArrayList;
import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import search.SearchFragment;
import search.SearchInSectionFragment;
import search.TranslationFragment;

public class SearchActivity extends AppCompatActivity {

    EditText searchText;
    ListView resultList;
    TextView resultCount;
    CheckBox wholeWordCheckBox;
    ImageView searchButton;

    /**
     * Static, so it holds the pager of the most recently created instance; each onCreate reassigns
     * it.
     */
    public static ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Stays null when the activity starts without extras, which keeps all three tabs. Once extras
     * exist it is set, and if they carry no "DOA_ID" then Bundle.getInt yields 0, so it is still
     * non-null and the last tab is left out.
     */
    public Integer doaId = null;

    LinearLayout rightPanel;
    LinearLayout leftPanel;
    LinearLayout upPanel;
    LinearLayout bottomPanel;
    LinearLayout helpPanel;
    private Button helpButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump library step into view inflation for this
        // activity's layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reruns the search of the tab that was last selected, as kept by onPageSelected; only the
        // values 0, 1 and 2 are handled, and 2 is the default. Asking for as many rows as the list
        // now holds and restoring the saved list state keeps the scroll position after the
        // refresh, and the null checks skip a fragment whose list was never built.
        if (G.prefs.getInt("SearchActiveTab", 2) == 0) {
            if(TranslationFragment.resultList != null) {
                Parcelable state = TranslationFragment.resultList.onSaveInstanceState();
                TranslationFragment.runSearch(this, TranslationFragment.resultList.getCount(), doaId);
                TranslationFragment.resultList.onRestoreInstanceState(state);
            }
        }
        if (G.prefs.getInt("SearchActiveTab", 2) == 1) {
            if(SearchInSectionFragment.resultList != null) {
                Parcelable state = SearchInSectionFragment.resultList.onSaveInstanceState();
                SearchInSectionFragment.runSearch(this, SearchInSectionFragment.resultList.getCount(), doaId);
                SearchInSectionFragment.resultList.onRestoreInstanceState(state);
            }
        }
        if (G.prefs.getInt("SearchActiveTab", 2) == 2) {
            if(SearchFragment.resultList != null) {
                Parcelable state = SearchFragment.resultList.onSaveInstanceState();
                // This runSearch takes no id, which fits a tab that setupPager adds only when
                // doaId is null.
                SearchFragment.runSearch(this, SearchFragment.resultList.getCount());
                SearchFragment.resultList.onRestoreInstanceState(state);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing to 0 first keeps the next call from being skipped as a repeat of the same
        // resource id, so each frame drawable is loaded again under the new configuration.
        rightPanel.setBackgroundResource(0);rightPanel.setBackgroundResource(R.drawable.bg6_6);
        leftPanel.setBackgroundResource(0);leftPanel.setBackgroundResource(R.drawable.bg4_4);
        upPanel.setBackgroundResource(0);upPanel.setBackgroundResource(R.drawable.bg2_2);
        bottomPanel.setBackgroundResource(0);bottomPanel.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills G's values, including fullscreen, so it has to run before that flag is read.
        G.loadSettings(this);
        if (G.fullscreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.search_activity);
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
                // apply writes the position asynchronously. The stored index later becomes the
                // start tab for a launch without extras, and it is the tab that onActivityResult
                // refreshes.
                SharedPreferences.Editor editor = G.prefs.edit();
                editor.putInt("SearchActiveTab", position);
                editor.apply();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            setupPager(viewPager, G.prefs.getInt("SearchActiveTab", 2), null);
        } else {
            // With extras, the start tab comes from "ACTIVE_TAB" (0 if absent), and the pager is
            // built with only two pages because doaId is then non-null.
            int order = extras.getInt("ACTIVE_TAB");
            order = extras.getInt("ACTIVE_TAB");
            doaId = Integer.valueOf(extras.getInt("DOA_ID"));
            setupPager(viewPager, order, doaId);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Passes true only in the three-page case, so getTabAt(2) is asked for only when that tab
        // exists.
        addTabViews((doaId == null));

        rightPanel = (LinearLayout) findViewById(R.id.panRight);
        leftPanel = (LinearLayout) findViewById(R.id.panLeft);
        upPanel = (LinearLayout) findViewById(R.id.panUp);
        bottomPanel = (LinearLayout) findViewById(R.id.panBottom);
        helpPanel = (LinearLayout) findViewById(R.id.pHelp);
        // The help panel opens by itself only on the second visit
        int helpVisits = G.prefs.getInt("HELP_SearchInt", 0);
        if (helpVisits == 1) helpPanel.setVisibility(View.VISIBLE);
        else helpPanel.setVisibility(View.GONE);
        // Every creation raises the counter and commit writes it synchronously. The first visit
        // reads 0 and stores 1, the second reads 1 and shows the panel, and later visits read 2 or
        // more and hide it.
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("HELP_SearchInt", ++helpVisits);
        editor.commit();

        helpButton = (Button) findViewById(R.id.btnTL);
        helpButton.setOnClickListener(new View.OnClickListener() {
            // Lets the user reopen the panel at any time; the back or menu key hides it again.
            public void onClick(View view) {
                helpPanel.setVisibility(View.VISIBLE);
            }
        });

        searchText = (EditText) findViewById(R.id.edtSearchText);
        resultList = (ListView) findViewById(R.id.lstSearch);
        resultCount = (TextView) findViewById(R.id.txtSearchResult);
        wholeWordCheckBox = (CheckBox) findViewById(R.id.chkWholeWord);
        searchButton = (ImageView) findViewById(R.id.btnSearch);


    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                // Returning true consumes the key in both branches, so default back handling
                // doesn't also run. The first press closes an open help panel, and only a later
                // press finishes the activity.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Page order fixes the tab indices 0, 1 and 2 that "SearchActiveTab", "ACTIVE_TAB" and
     * onActivityResult rely on. Every page gets the same id, and the third page is added only when
     * id is null.
     */
    private void setupPager(ViewPager viewPager, int selectedItem, Integer id) {
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TranslationFragment(), getString(R.string.ترجمه), id);
        adapter.addFragment(new SearchInSectionFragment(), getString(R.string.متن), id);
        if (id == null)
            adapter.addFragment(new SearchFragment(), getString(R.string.عناوین), id);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedItem);
    }

    /**
     * Gives each tab an inflated custom view carrying its label, because this adapter supplies no
     * page titles. full must be true only when setupPager added the third page, or getTabAt(2)
     * returns null.
     */
    private void addTabViews(boolean full) {
        TextView tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.custom_tab,
                null);
        tv.setText(getString(R.string.ترجمه));
        tabLayout.getTabAt(0).setCustomView(tv);
        tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.custom_tab, null);
        tv.setText(getString(R.string.متن));
        tabLayout.getTabAt(1).setCustomView(tv);
        if (full) {
            tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.custom_tab,
                    null);
            tv.setText(getString(R.string.عناوین));
            tabLayout.getTabAt(2).setCustomView(tv);
        }
    }

    /**
     * Hands the ViewPager the fragment instances built up front in setupPager, keeping three lists
     * with one entry each per addFragment call.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();
        private final List<Integer> mFragmentIDs = new ArrayList<>();

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * Appending to all three lists together keeps index i meaning the same page in each list.
         */
        public void addFragment(Fragment fragment, String title, Integer id) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
            mFragmentIDs.add(id);
        }
    }
}
