/*
 * Runs a search over whole documents from a text field and lists the hits, adding rows as the user
 * scrolls. onCreateView inflates the layout and stores its widgets in static fields, and the
 * static runSearch reads those fields. So runSearch works only after a view has been created, and
 * it acts on the view created most recently. The search button and the keyboard's search action
 * both call runSearch with a first page of 10 rows and then hide the soft keyboard.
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

import java.util.ArrayList;

import app.audio.TextRecord;
import app.common.AppUtils;
import model.SearchType;

public class SearchFragment extends Fragment {
	static public EditText searchInput;
	static public ListView resultList;
	static public TextView resultText;
	static public TextView titleText;
	/**
	 * Set to 1 each time onCreateView runs, so it stays 0 until a view has been created.
	 */
	public static int initialized;
	public static CheckBox wholeWordCheck;
	public static ImageView searchButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Reads the query and the whole-word flag from the static widgets. An empty query shows a
	 * message dialog through AppUtils and returns without touching the result views. maxList
	 * becomes the adapter's starting row count.
	 */
	public static void runSearch(Activity activity, int maxList) {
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

			// The query searched here has had three code points each replaced by one fixed form,
			// so variant letters typed by the user match the stored text; wholeWord is passed
			// through unchanged.
			searchRows = TextRecord.searchDocs(activity, searchStr, wholeWord);
			final int sz = searchRows.size();

			String _msg = "";
			

			// With hits, the count is shown followed by a fixed message, and both the count text
			// and the list become visible.
			if (sz > 0) {
				_msg = sz + activity.getString(R.string.مورد_یافت_شد);
				resultText.setText(_msg);
				resultText.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.VISIBLE);
				
				// Copies the rows into an ArrayList<Object>, the type the adapter's constructor
				// takes, because searchRows is typed ArrayList<?>.
				ArrayList<Object> searchRows1 = new ArrayList<Object>();
				searchRows1.addAll(searchRows);
                // In SEARCH_FEHREST mode the adapter reads each row as a String array of document
                // index and name, and it starts by showing min(sz, maxList) rows.
                final SearchResultAdapter adapter = new SearchResultAdapter(activity, R.id.lstQuran, searchRows1, searchStr, SearchType.SEARCH_FEHREST, maxList);

                resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        // Runs when the last visible row is the last row the adapter reports, and
                        // adds 5 rows without going past sz. Example with sz = 12 and 10 rows
                        // shown: 15 exceeds 12 and 10 is not 12, so the count becomes 12. On the
                        // next scroll to the end the count already equals 12, so the method
                        // returns without a refresh.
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

				// Each search installs a new adapter and a new scroll listener, so the listener's
				// sz and adapter always belong to the rows on screen.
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
		
		initialized = 1;

		searchInput = (EditText) view.findViewById(R.id.edtSearchText);

		
		resultList = (ListView) view.findViewById(R.id.lstSearch);
		resultText = (TextView) view.findViewById(R.id.txtSearchResult);

		wholeWordCheck = (CheckBox) view.findViewById(R.id.chkWholeWord);
		resultText = (TextView) view.findViewById(R.id.txtSearchResult);
		
		titleText = (TextView) view.findViewById(R.id.txtSearchTitle);
		// This fragment never sets the title text, so the title view is hidden.
		titleText.setVisibility(View.GONE);

		searchButton = (ImageView) view.findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() is read when the click arrives, so the fragment must still be
				// attached. The keyboard is hidden using the search field's window token after the
				// search runs.
				SearchFragment.runSearch(getActivity(), 10);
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

				// Any edit to the query hides the result count until the next search; the list
				// itself stays visible.
				resultText.setVisibility(View.GONE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action runs a search, but true is returned for every action, so
				// every editor action is consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					SearchFragment.runSearch(getActivity(), 10);

				    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}

				return true;
			}
		});
				
		return view;
	}

}
