/*
 * Backs a list of Doa entries with rows that can be searched and marked as favourites. Rows are
 * drawn from items, which starts as the same list as allItems. The filter from getFilter builds a
 * new list of entries whose title contains the search text and swaps it into items, so getCount
 * and getView then see only the matches while allItems keeps every entry. Each row shows the title
 * in the chosen font and has a favourite toggle, and tapping it opens PageActivity on that entry's
 * document.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ToggleButton;

import ir.drararia.SmartNahjAlbalaghe.G;
import ir.drararia.SmartNahjAlbalaghe.PageActivity;
import ir.drararia.SmartNahjAlbalaghe.R;

import java.util.ArrayList;

import app.audio.Doa;
import app.audio.TextRecord;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class DoaListAdapter extends ArrayAdapter<Doa> implements Filterable {

    Activity activity;

    /**
     * Rows currently shown; only publishResults reassigns this, and it never edits the list in
     * place.
     */
    public ArrayList<Doa> items;
    /**
     * Unfiltered source for searches; it is the same list object as items until a filter
     * publishes.
     */
    public ArrayList<Doa> allItems;

    /**
     * Starts below every real position, so the first row drawn (position 0) counts as moving down
     * the list.
     */
    private int lastPosition = -1;

    public DoaListAdapter(Activity activity, int layoutResourceId, ArrayList<Doa> listData) {

        super(activity, layoutResourceId, listData);

        this.activity = activity;
        this.items = listData;
        this.allItems = listData;

    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {


            // Captured when getFilter is called, so each Filter keeps searching the list that
            // allItems held at that moment.
            ArrayList<Doa> sourceItems = allItems;



            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Doa> filteredList = new ArrayList<Doa>();

                // Falls back to the current rows only when allItems was null.
                if (sourceItems == null) {
                    sourceItems = items;
                }

                // A null constraint clears the search: every row of sourceItems is shown again.
                if (constraint != null) {

                    if (sourceItems != null && sourceItems.size() > 0) {
                        for (Doa a : sourceItems) {
                            // Case-sensitive substring match on the title; an empty constraint
                            // matches every entry, and the new list holds the same Doa objects,
                            // not copies.
                            if (a.title.contains(constraint.toString())) {

                                filteredList.add(a);
                            }
                        }
                    }

                    results.values = filteredList;
                } else
                    results.values = sourceItems;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replacing items changes what getCount and getView read, and notifyDataSetChanged
                // makes the list redraw with the new count.
                items = (ArrayList<Doa>) results.values;

                notifyDataSetChanged();
            }
        };


        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View rowView = inflater.inflate(R.layout.doa_list_row, parent, false);

        // The font file is the FontMenuNames entry at index G.fontMenuId, loaded from assets/fonts
        // each time a row is drawn.
        Typeface tf = Typeface.createFromAsset(G.appContext.getAssets(), "fonts/" + G.appContext.getResources().getStringArray(R.array.FontMenuNames)[G.fontMenuId]);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txtRowDoaName);
        txtTitle.setText(items.get(position).title);
        txtTitle.setTypeface(tf);
        txtTitle.setTextSize(16);

        TextView txtIndex = (TextView) rowView.findViewById(R.id.txtRowDoaIndex);
        TextView txtResult = (TextView) rowView.findViewById(R.id.txtRowResult);
        txtIndex.setVisibility(View.GONE);
        txtResult.setVisibility(View.GONE);

        ToggleButton toggle = (ToggleButton) rowView.findViewById(R.id.tglFav);
        toggle.setVisibility(View.VISIBLE);
        // Set before the listener is attached, so showing the stored state does not call
        // markFavorite or show a message.
        toggle.setChecked(items.get(position).favorite);


        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Filtered lists share Doa objects with allItems, so marking an entry here
                    // also changes it in the full list.
                    items.get(position).markFavorite();
                    Crouton.makeText(activity, R.string.نشان_شد, G.secondaryToastStyle).show();
                } else {
                    items.get(position).unmarkFavorite();

                    Crouton.makeText(activity, R.string.نشان_حذف_شد, G.secondaryToastStyle).show();
                }

            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(DoaListAdapter.this.activity, PageActivity.class);
                // Opens page 1 at the row that TextRecord.findRowOnPage gives for this entry's
                // docId, and also passes that docId as Doa.
                i.putExtra("Row", TextRecord.findRowOnPage(1, items.get(position).docId));
                i.putExtra("Page", 1);
                i.putExtra("Select", 0);
                i.putExtra("Doa", items.get(position).docId);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DoaListAdapter.this.activity.startActivity(i);
                DoaListAdapter.this.activity.overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_in);
            }
        });

        // slide the row in from the side the list is scrolling towards
        rowView.startAnimation(AnimationUtils.loadAnimation(getContext(), position > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top));
        // Example: after row 5 is drawn, drawing row 6 uses up_from_bottom and drawing row 4 uses
        // down_from_top.
        lastPosition = position;

        return rowView;
    }


}
