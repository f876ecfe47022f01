/*
 * Shows a list of Product cards, each with an image, a title, a description and a button that
 * opens the product's url in a browser or the app store. The superclass is given no data, so the
 * count and every row come from items alone.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.drararia.SmartNahjAlbalaghe.R;

import java.util.ArrayList;

import app.common.AppUtils;

import app.audio.Product;

public class ProductListAdapter extends ArrayAdapter<Product> implements Filterable {

    Activity activity;

    /**
     * May be null, and then the list shows no rows.
     */
    public ArrayList<Product> items;


    public ProductListAdapter(Activity activity, int layoutResourceId, ArrayList<Product> listData) {

        super(activity, layoutResourceId);

        this.activity = activity;
        this.items = listData;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rowView = inflater.inflate(R.layout.mahsulat_row, parent, false);

        Button btnGotIt = (Button) rowView.findViewById(R.id.buttonGotPage);
        TextView txtName = (TextView) rowView.findViewById(R.id.textViewEsm);
        TextView txtDesc = (TextView) rowView.findViewById(R.id.textViewMatn);

        ImageView img = (ImageView) rowView.findViewById(R.id.imageViewAxMahsul);
        // The drawable is looked up by the resource name imageName within this app's package.
        img.setImageResource(activity.getResources().getIdentifier(items.get(position).imageName, "drawable", activity.getPackageName()));

        // Digits in the description go through AppUtils.toPersianDigits before display.
        txtDesc.setText(AppUtils.toPersianDigits(items.get(position).description));
        txtName.setText(items.get(position).title);
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                if (items.get(position).url.contains("http://") || items.get(position).url.contains("https://")) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).url));
                } else {
                    // otherwise the value is a package name in the store
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + items.get(position).url));
                }
                // Both branches use ACTION_VIEW, so the system picks the app that handles the
                // link.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);

            }
        });

        return rowView;
    }


}
