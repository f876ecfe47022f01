/*
 * Builds the reciters tab. It inflates the tab layout, fills its list with an adapter over every
 * reciter record, and refilters that adapter each time the search text changes.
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

import app.audio.MadahRecord;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.R;

/**
 * The reciters tab of DownloadActivity: every reciter (MadahListAdapter's all-reciters mode, -1).
 * A row opens that reciter's items with request 800, on which DownloadActivity refreshes its tabs.
 */
public class MadahCategoryFragment extends Fragment {
    /**
     * Replaced on every onCreateView, so it always refers to the adapter of the most recently
     * created view. The text watcher reads this field rather than a local.
     */
    public static MadahListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_fragment_doa, container, false);
        // The same -1 goes both to the record query and to the adapter's mode, so the list and the
        // adapter agree on showing every reciter.
        adapter = new MadahListAdapter(getActivity(), R.id.lstQuran, MadahRecord.listMadahs(-1), -1);
        ((ListView) view.findViewById(R.id.lstQuran)).setAdapter(adapter);
        EditText inputSearch = (EditText) view.findViewById(R.id.tab_inputSearch);
        inputSearch.setTypeface(G.defaultFont);
        inputSearch.addTextChangedListener(new TextWatcher() {
            // Each keystroke refilters with the typed text after mapping Arabic yeh and alef
            // maksura to Persian yeh, and keheh to Arabic kaf. Letters from either keyboard
            // therefore give the same query.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The same yeh and kaf normalisation as the item tabs
                adapter.getFilter().filter(cs.toString().replace('\u064a', '\u06cc').replace('\u0649', '\u06cc').replace('\u06a9', '\u0643'));
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        return view;
    }
}
