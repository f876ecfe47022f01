/*
 * Shows the entries of category 3 as a searchable download list. onCreateView loads them, puts
 * them in a DoaDownloadAdapter on the list view and hooks the search box so each change re-filters
 * that adapter. Because the adapter is a public static field, the watcher and any outside reader
 * work with the adapter from the most recent onCreateView.
 */
package app.doa.download;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.audio.Doa;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.util.ArrayList;

public class DoaCategory3Fragment extends Fragment {
    /**
     * Static, so the adapter is shared across instances of this fragment and overwritten each time
     * a view is built.
     */
    public static DoaDownloadAdapter adapter;
    ArrayList<Doa> items;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_fragment_doa, container, false);
        // Loaded anew on every onCreateView, so a rebuilt view starts from the full category 3
        // list.
        items = Doa.loadList(3);
        listView = (ListView) view.findViewById(R.id.lstQuran);
        // The list's id is handed in as the text view id; rows come from getView's own layout, not
        // ArrayAdapter's default.
        adapter = new DoaDownloadAdapter(getActivity(), R.id.lstQuran, items, -1);
        listView.setAdapter(adapter);
        EditText inputSearch = (EditText) view.findViewById(R.id.tab_inputSearch);
        inputSearch.setTypeface(G.defaultFont);
        inputSearch.setHint(G.appContext.getString(R.string.جستجوی_دعا));
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Normalize yeh and kaf variants before filtering
                cs = cs.toString().replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u06a9', '\u0643');
                // Every keystroke gets a fresh filter reading allItems, so removing characters
                // restores entries that an earlier query hid.
                adapter.getFilter().filter(cs);
            }

            // Present only to satisfy TextWatcher; filtering happens in onTextChanged.
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        return view;
    }

}
