/*
 * Provides the same search screen as the whole-document search, but it searches text rows,
 * optionally within a single document. The host activity is cast to SearchActivity, and its doaId
 * decides both the title shown and the document id passed to the text search; a null doaId is
 * passed as it is. Widgets are kept in static fields that onCreateView sets and the static
 * runSearch reads, so a view must exist before any search runs. Results are listed in SEARCH_MATN
 * mode, with matches highlighted in each row.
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

public class SearchInSectionFragment extends Fragment {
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
	 * docId is forwarded unchanged to TextRecord.searchTextRows, together with the normalized
	 * query and the whole-word flag. An empty query shows a message dialog and returns before any
	 * search is made.
	 */
	public static void runSearch(Activity activity, int maxList, Integer docId) {
		Editable editText = searchInput.getText();

		final boolean wholeWord = wholeWordCheck.isChecked();
		if (editText.length() < 1) {
			AppUtils.showMessageDialogAndFinish(activity,
					activity.getString(R.string.عبارت_جستجو_را_وارد_فرمایید), false);
			return;
		} else {
			
					
			// normalize chars
			String searchStr = editText.toString().replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u06a9', '\u0643');
			
			ArrayList<?> searchRows;

			// Three code points in the query have each been replaced by one form before this call,
			// so variant letters typed by the user still match.
			searchRows = TextRecord.searchTextRows(activity, searchStr, wholeWord, docId);
			final int sz = searchRows.size();

			String _msg = "";
			

			// With hits, the count is shown followed by a fixed message, and the list is made
			// visible.
			if (sz > 0) {
				_msg = sz + activity.getString(R.string.مورد_یافت_شد);
				resultText.setText(_msg);
				resultText.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.VISIBLE);
						
    			ArrayList<Object> searchRows1 = new ArrayList<Object>();
    			searchRows1.addAll(searchRows);
                    // In SEARCH_MATN mode the adapter loads a text record for each row and
                    // highlights the query in it; it first shows min(sz, maxList) rows.
                    final SearchResultAdapter adapter = new SearchResultAdapter(activity, R.id.lstQuran, searchRows1, searchStr, SearchType.SEARCH_MATN, maxList);

                    resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            // Adds 5 rows each time the user scrolls to the last reported row,
                            // capped at sz. Example with sz = 23 and 10 shown: 15 and then 20 fit
                            // and are applied. From 20 the next step would be 25, so the count
                            // becomes 23; after that, scrolls to the end return early without a
                            // refresh.
                            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                int count = adapter.getCount() + 5;
                                if(count <= sz)
                                    adapter.setCount(adapter.getCount() + 5);
                                else if (adapter.getCount() == sz) {
                                    return;
                                }
                                else
                                    adapter.setCount(sz);
                                adapter.notifyDataSetChanged();                        }
                        }
                    });

    				// A new adapter and scroll listener are installed on each search, replacing
    				// those of the previous search.
    				resultList.setAdapter(adapter);
				    

		} else {
				// No hits: the list is hidden and only the not-found message is shown.
				resultList.setVisibility(View.GONE);
				_msg = activity.getString(R.string.یافت_نشد);
				resultText.setText(_msg);
				resultText.setVisibility(View.VISIBLE);			}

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
		// With no document id the title is hidden. With one, the title names the document returned
		// by Doa.loadDoc, with each newline in its title replaced by a separator and a space.
		if (((SearchActivity)getActivity()).doaId ==  null)
		    titleText.setVisibility(View.GONE);
		else {
            titleText.setVisibility(View.VISIBLE);

            titleText.setText(getActivity().getString(R.string.جستجو_در_) + Doa.loadDoc(((SearchActivity)getActivity()).doaId).title.replace("\n", "\u060c "));

        }
		
		// This fragment assigns resultText only once, before the title setup.
		wholeWordCheck = (CheckBox) view.findViewById(R.id.chkWholeWord);
		
		
		searchButton = (ImageView) view.findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// doaId is read from the activity at click time, not captured when the view was
				// created.
				SearchInSectionFragment.runSearch(getActivity(), 10, ((SearchActivity)getActivity()).doaId);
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

				// Any edit to the query hides the result count until the next search runs.
				resultText.setVisibility(View.GONE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action triggers runSearch, but true is returned for every
				// action, so each one is consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					SearchInSectionFragment.runSearch(getActivity(), 10, ((SearchActivity)getActivity()).doaId);

				    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}

				return true;
			}
		});

		return view;
	}

}
