/*
 * Supplies the rows of a search result list. The row count it reports is its own, and callers
 * raise it while the list scrolls instead of it following the full item count. Each row is built
 * by mode: SEARCH_FEHREST items show a document name, while SEARCH_MATN and SEARCH_TARJOME items
 * load a text record from the row's two ids and show its text with matches of the query
 * highlighted in yellow. highlight finds matches in a lowercased copy of the searched text and
 * maps them onto the shown text, which also holds marks that are not counted. Taps open the
 * matching page, show an action sheet, or return the location to the calling activity, depending
 * on the mode and on the host activity's doaId.
 */
package search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ToggleButton;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.PageActivity;
import ir.drararia.SmartNahjAlbalaghe.R;
import ir.drararia.SmartNahjAlbalaghe.search.SearchActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.audio.Doa;
import app.audio.TextRecord;
import app.common.AppUtils;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import model.SearchType;

public class SearchResultAdapter extends ArrayAdapter<Object> implements Filterable {

    /**
     * The list passed to the constructor; getView reads a String array from it for each position.
     */
    public ArrayList<Object> items;
    private Activity activity;
    private String query;
    private SearchType mode;
    /**
     * Number of rows reported to the ListView. It may be below items.size(), but every reported
     * position must be a valid index into items, because getView calls items.get(position).
     */
    private int count;

    public SearchResultAdapter(Activity act, int textViewResourceId, ArrayList<Object> objects, String query, SearchType opt, int maxCount) {

        super(act, textViewResourceId, objects);
        activity = act;
        this.query = query;
        items = objects;
        this.mode = opt;
        // Starts at the smaller of the list size and maxCount, so 4 items with maxCount 10 give 4.
        count = (items.size() < maxCount)? items.size(): maxCount;
    }

    /**
     * Returns search as a Spannable with a yellow background over each match of _query found in
     * highlight. Both highlight and _query are lowercased with Locale.US before matching, so case
     * is ignored while the shown text keeps its own case. An empty search shows the lowercased
     * highlight instead and clears both mark lists, so positions then map one to one.
     */
    private Spannable highlight(String search, String highlight, String _query) {
        // case Insensitive
        highlight = highlight.toLowerCase(Locale.US);
        _query = _query.toLowerCase(Locale.US);
        // Code points listed here take no position in highlight: the mapping below does not count
        // them when it walks search.
        String special= "\u0640\u06db\u06d9\u06e6\u06d8\u06e5\u0654\u0653\u06e2\u064b\u06ec\u06dc\u06e3\u0655\u06e7\u06e8\u06ed\u06eb\u06ea\u06e9\u06df\u06e0\u064c\u064d\u064e\u064f\u0650\u0652\u0651\u0670\u06de\u06d6\u06d7\u06da";
        // Each code point here is also in special; when one is met in search, the counted position
        // moves back by one.
        String hideSpecial = "\u06d9\u0640\u06db\u06d6\u06d7\u06d8\u06da";

        // use a spannable so we can format the text
        if (search.equals("")) {
            // no data
            search = highlight;
            special = "";
            hideSpecial = "";
        }
        Spannable spanText = new SpannableString(search);

        try {
            // If _query is absent, the loop never runs and the text comes back with no highlight.
            // Otherwise the first pass repeats this search from 0.
            int indexOf = highlight.indexOf(_query);
            for (int start = 0; start < highlight.length() && indexOf != -1; start = indexOf + 1) {
                // Find the start ( end) point of the text to highlight
                indexOf = highlight.indexOf(_query, start);

                int end = indexOf + _query.length();
                if (indexOf == -1) { // not found -> we are done
                    return spanText;
                }

                // map the match onto the shown text, where the special marks take no place
                int start0 = 0;
                int end0 = 0;
                int mapEnd = 0;
                for (int i=0; i< search.length() ; i++) {
                    if (mapEnd == end) {
                        end0 = i;
                        break;
                    }

                    String c = search.substring(i,i+1);
                    // Each occurrence of this code point in search moves both the match start and
                    // the match end one position later; the moved start also decides where the
                    // next search begins.
                    if (c.equals("\u06de")) {
                        indexOf++;
                        end++;
                    }
                    int spCh = special.indexOf(c);

                    if (mapEnd == indexOf)
                        start0 = i;
                    else if (mapEnd == end) {
                        end0 = i;
                        break;
                    }

                    if (spCh == -1)
                        mapEnd++;
                    if (hideSpecial.indexOf(c) >= 0) {
                        mapEnd--;
                    }

                }
                // If the walk never reached end, the match is taken to run up to
                // search.length().
                if (end0 == 0) {
                    // Example with empty mark lists, search "abcab" and query "ab": the first
                    // match maps to 0..2 and breaks at i = 2. The second match starts at 3 and
                    // needs mapEnd 5, which is reached only after the last character, so end0
                    // stays 0 and becomes 5.
                    end0 = search.length();
                }

                // Only a non-empty range gets a highlight.
                if (start0 != -1 && start0 < end0)
                    // Highlight the match
                    spanText.setSpan(new BackgroundColorSpan(Color.YELLOW), start0, end0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch(Exception e){
            // Any exception during mapping drops every highlight and returns the shown text
            // without spans.
            return new SpannableString(search);
        }

        return spanText;
    }

    /**
     * Called by the search fragments while the list scrolls. The value is stored as given, with no
     * check against items.size().
     */
    public void setCount(int newCount) {
        count = newCount;
    }

    /**
     * Reports count instead of the list size, so the ListView asks only for the first count rows.
     */
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Drop-down rows use the same layout and bindings as list rows.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String docName;

        int docIndex;
        String[] row = new String[2];
        TextRecord rec = null;

        // A new row view is inflated for each position; convertView is not reused.
        View row_val = LayoutInflater.from(activity).inflate(R.layout.doa_list_row, parent, false);
        final TextView txtDoaName = (TextView) row_val.findViewById(R.id.txtRowDoaName);
        TextView txtDoaIndex = (TextView) row_val.findViewById(R.id.txtRowDoaIndex);
        TextView txtResult = (TextView) row_val.findViewById(R.id.txtRowResult);

        // Both fonts are loaded from assets whose file names come from two string arrays, indexed
        // by the font choices stored in G.
        Typeface font=Typeface.createFromAsset(G.appContext.getAssets(),"fonts/"+G.appContext.getResources().getStringArray(R.array.FontMenuNames)[G.fontMenuId]);
        Typeface fontArabic=Typeface.createFromAsset(G.appContext.getAssets(),"fonts/"+G.appContext.getResources().getStringArray(R.array.FontNames)[G.fontNameId]);

        if (mode == SearchType.SEARCH_FEHREST) {
            // A SEARCH_FEHREST item is a String array holding the document index as a numeric
            // string and the document name.
            row = (String[]) items.get(position);
            txtResult.setVisibility(View.GONE);
            docName = row[1];
            txtDoaName.setText(docName);
            docIndex = Integer.valueOf(row[0]);
        }
        else if (mode == SearchType.SEARCH_MATN || mode == SearchType.SEARCH_TARJOME){
            row = (String[]) items.get(position);
            // The item's second and then first strings are parsed as integers and passed to
            // TextRecord.loadText. The record returned supplies the document id, the title and the
            // texts.
            rec = TextRecord.loadText(Integer.valueOf(row[1]), Integer.valueOf(row[0]));

            docIndex = rec.docId;
            txtResult.setVisibility(View.VISIBLE);

            docName = rec.docTitle;
            txtDoaName.setText(docName);

            Spannable text;
            if(mode == SearchType.SEARCH_MATN) {
                txtResult.setTypeface(fontArabic);
                txtResult.setTextSize(G.arabicFontSize + G.defaultLineSpacing);

                // Matching runs on rec.search while rec.text is what is shown, so highlight maps
                // match positions from the first onto the second.
                text = highlight(rec.text, rec.search, query);
            }
            else {
                txtResult.setTypeface(G.tarjomeFont);
                txtResult.setTextSize(G.tarjomeFontSize + G.defaultGridSize);

                // The translation is both shown and searched, so positions map directly except at
                // characters listed in special.
                text = highlight(rec.translate, rec.translate, query);

            }

            txtResult.setText(text, TextView.BufferType.SPANNABLE);
        }
        else
            docIndex=0;


        // position + 1 is computed before the string concatenation, so the first row gets 1, which
        // is then passed through AppUtils.toPersianDigits.
        txtDoaIndex.setText(AppUtils.toPersianDigits( position+1 + ""));

        txtDoaIndex.setTextSize(AppUtils.getDimensionDp(activity, R.dimen.font_size_16));
        txtDoaName.setTextSize(AppUtils.getDimensionDp(activity, R.dimen.font_size_16));

        txtDoaName.setTypeface(font);
        txtDoaIndex.setTypeface(font);

        // Final copies let the listeners below use this row's document id, record and item; rec is
        // null in SEARCH_FEHREST mode.
        final int _docId = docIndex;
        final TextRecord _rec = rec;
        final String[] _row = row;

        row_val.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SEARCH_FEHREST result opens PageActivity at page 1 of its document, on the row
                // that TextRecord.findRowOnPage returns, with Select 0.
                if (mode == SearchType.SEARCH_FEHREST) {
                    final Intent goPage = new Intent(activity, PageActivity.class);
                    goPage.putExtra("Row", TextRecord.findRowOnPage(1, _docId));
                    goPage.putExtra("Page", 1);
                    goPage.putExtra("Select", 0);
                    goPage.putExtra("Doa", _docId);

                    goPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(goPage);
                    activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                }
                else {
                    // The activity must be a SearchActivity here. A null doaId means the search
                    // was not limited to one document, so a tap shows an action sheet built from
                    // bookmark_menu.
                    if (((SearchActivity) activity).doaId == null) {
                        com.cocosw.bottomsheet.BottomSheet.Builder b = new com.cocosw.bottomsheet.BottomSheet.Builder(activity)
                                .listener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The go-to item opens the record's page and row with
                                        // Select 1. The share item sends the record's text in
                                        // SEARCH_MATN mode and its translation otherwise.
                                        if (which == R.id.itemGotoQuran) {

                                            final Intent goPage = new Intent(activity, PageActivity.class);
                                            goPage.putExtra("Row", _rec.row);
                                            goPage.putExtra("Page", _rec.page);

                                            goPage.putExtra("Select", 1);
                                            goPage.putExtra("Doa", _docId);

                                            goPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(goPage);
                                            activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                                        } else if (which == R.id.itemShareAye) {
                                            PageActivity.shareText(activity, (SearchResultAdapter.this.mode == SearchType.SEARCH_MATN) ? _rec.text : _rec.translate);
                                        }
                                    }
                                });
                        b.sheet(R.menu.bookmark_menu);
                        // The sheet title uses the item's second string when there is no record.
                        b.title((_rec == null)? _row[1]: _rec.docTitle);
                        b.show();
                    }
                    else {
                        // With doaId set, the tap returns the record's row and page to the caller
                        // with RESULT_OK and closes this activity.
                        Intent data = new Intent();

                        data.putExtra("Row", _rec.row);
                        data.putExtra("Page", _rec.page);

                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                }
            }
        });

        row_val.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // index results have no text record to open; leave them to the click
                if (_rec == null)
                    return false;
                // Opens the record's page and row with Select 1, the same as the sheet's go-to
                // item, and returns true so the long press is consumed.
                final Intent goPage = new Intent(activity, PageActivity.class);
                goPage.putExtra("Row", _rec.row);
                goPage.putExtra("Page", _rec.page);
                goPage.putExtra("Select", 1);
                goPage.putExtra("Doa", _docId);

                goPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(goPage);
                activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
                return true;
            }
        });

        final ToggleButton chk = (ToggleButton) row_val.findViewById(R.id.tglFav);
        // The favorite toggle is hidden in search rows.
        chk.setVisibility(View.GONE);
        final int _id = _docId;
        // The check is cleared before the listener is attached, so the reset does not add or
        // remove a favorite.
        chk.setChecked(false);
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Toggling adds or removes this row's document id, which is 0 for modes other than
                // the three handled above, and shows a short notice in each case.
                if (isChecked) {
                    Doa.addFavorite(_id);
                    Crouton.makeText(activity, R.string.نشان_شد, G.secondaryToastStyle).show();
                } else {
                    Doa.removeFavorite(_id);
                    Crouton.makeText(activity, R.string.نشان_حذف_شد, G.secondaryToastStyle).show();
                }
            }
        });

        return row_val;

    }

}
