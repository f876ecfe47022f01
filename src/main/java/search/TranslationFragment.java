/*
 * The tab's views live in static fields that onCreateView sets and the static runSearch reads, so
 * runSearch needs onCreateView to have run first. Both a tap on the search button and the
 * keyboard's search action call runSearch with a first page of 10 rows and the activity's document
 * id, then hide the keyboard. runSearch normalises the query and queries the translations. It then
 * shows either a count above a list that grows as it scrolls, or a not-found message.
 */
package search;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.search.SearchActivity;

import java.util.ArrayList;

import app.audio.Doa;
import app.audio.TextRecord;
import app.common.AppUtils;
import model.SearchType;

/**
 * The Translation tab of SearchActivity: searches the translation of the text rows, limited to the
 * document in SearchActivity.doaId when one is set. A sibling of SearchInSectionFragment that uses
 * TextRecord.searchTranslations and shows its results with SEARCH_TARJOME.
 */
public class TranslationFragment extends Fragment {
    /**
     * These are static and overwritten by every new view, so runSearch always works on the views
     * created last.
     */
    static public EditText searchInput;
    static public ListView resultList;
    static public TextView resultText;
    static public TextView titleText;
    public static CheckBox wholeWordCheck;
    public static ImageView searchButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * docId is passed to TextRecord.searchTranslations as given, including null.
     */
    public static void runSearch(Activity activity, int maxList, Integer docId) {
        Editable editText = searchInput.getText();

        final boolean wholeWord = wholeWordCheck.isChecked();
        // An empty query only shows a message dialog; false keeps the activity open.
        if (editText.length() < 1) {
            AppUtils.showMessageDialogAndFinish(activity,
                    activity.getString(R.string.عبارت_جستجو_را_وارد_فرمایید), false);
            return;
        } else {
            // normalize chars
            String searchStr = editText.toString().replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u06a9', '\u0643');

            // The normalised text and the whole-word flag are passed through unchanged; each
            // result row comes back as a String array.
            ArrayList<String[]> searchRows = TextRecord.searchTranslations(activity, searchStr, wholeWord, docId);
            final int sz = searchRows.size();

            String _msg = "";

            if (sz > 0) {
                // The message is the row count followed by the found-text resource, so 23 rows
                // give "23" and then that text.
                _msg = sz + activity.getString(R.string.مورد_یافت_شد);
                resultText.setText(_msg);
                resultText.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.VISIBLE);

                // The rows are copied into an ArrayList<Object> because Java generics do not let
                // an ArrayList<String[]> be passed where ArrayList<Object> is expected.
                ArrayList<Object> searchRows1 = new ArrayList<Object>();
                searchRows1.addAll(searchRows);
                // maxList goes to the adapter, whose getCount and setCount the scroll listener
                // then uses to show more rows.
                final SearchResultAdapter adapter = new SearchResultAdapter(activity, R.id.lstQuran, searchRows1, searchStr, SearchType.SEARCH_TARJOME, maxList);

                // This listener captures this search's adapter and sz, so each search replaces
                // both the listener and the adapter together.
                resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // At the bottom of the list, grow by 5 rows up to sz.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                            // Example with sz 23 and a first page of 10: the count goes 10, 15,
                            // 20; then 25 exceeds 23, so it is set to 23. On the next bottom reach
                            // the count already equals sz, so the listener returns without
                            // notifying.
                            int count = adapter.getCount() + 5;
                            if (count <= sz)
                                adapter.setCount(adapter.getCount() + 5);
                            else if (adapter.getCount() == sz) {
                                return;
                            }
                            else
                                adapter.setCount(sz);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                resultList.setAdapter(adapter);
            } else {
                // Hiding the list keeps a previous search's rows from staying on screen under the
                // not-found message.
                resultList.setVisibility(View.GONE);
                _msg = activity.getString(R.string.یافت_نشد);
                resultText.setText(_msg);
                resultText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_fragment, container, false);

        searchInput = (EditText) view.findViewById(R.id.edtSearchText);
        resultList = (ListView) view.findViewById(R.id.lstSearch);
        resultText = (TextView) view.findViewById(R.id.txtSearchResult);

        titleText = (TextView) view.findViewById(R.id.txtSearchTitle);
        // The title appears only when searching inside one document.
        if (((SearchActivity) getActivity()).doaId == null)
            titleText.setVisibility(View.GONE);
        else {
            titleText.setVisibility(View.VISIBLE);
            // Titles may span several lines; each newline becomes an Arabic comma and a space, so
            // the title shows on one line.
            titleText.setText(getActivity().getString(R.string.جستجو_در_) + Doa.loadDoc(((SearchActivity) getActivity()).doaId).title.replace("\n", "\u060c "));
        }

        wholeWordCheck = (CheckBox) view.findViewById(R.id.chkWholeWord);

        searchButton = (ImageView) view.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doaId may be null, in which case the search is not limited to one document.
                TranslationFragment.runSearch(getActivity(), 10, ((SearchActivity) getActivity()).doaId);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // Any edit hides the old count, which described the previous query; the list
                // itself stays until the next search.
                resultText.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    TranslationFragment.runSearch(getActivity(), 10, ((SearchActivity) getActivity()).doaId);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                // True is returned for every action, not only search, so the editor treats each
                // action as handled.
                return true;
            }
        });

        return view;
    }

}
