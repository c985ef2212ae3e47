/*
 * Array adapter of plain strings that draws both the selected title and each drop-down row with
 * the Roboto-Light typeface from Typefaces.
 */
package com.belvator.mobile.ui.messages;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.fontedViews.Typefaces;

/**
 * Rows are added by the caller, for example through addAll; the resource id given to the
 * constructor goes only to ArrayAdapter.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
    private Context context;

    public SpinnerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String group = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.titleview, parent, false);

        TextView tv = (TextView) convertView.findViewById(R.id.title);
        tv.setTypeface(Typefaces.get(context, "Roboto-Light"));
        tv.setText(group);
        tv.setSingleLine(false);

        return convertView;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows come from drop_down_view with their text fixed at 20sp, so their size
        // does not depend on the layout's own text size.
        String group = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.drop_down_view, parent, false);

        TextView dropDownItem = (TextView) convertView.findViewById(R.id.title);
        dropDownItem.setTypeface(Typefaces.get(context, "Roboto-Light"));
        dropDownItem.setText(group);
        dropDownItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        return convertView;
    }
}
