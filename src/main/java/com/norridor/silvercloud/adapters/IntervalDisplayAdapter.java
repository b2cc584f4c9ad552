/*
 * Renders each billing interval option as a row inflated from selectinterval_list_view, showing
 * the interval's value and price.
 */
package com.norridor.silvercloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.classes.IntervalDisplay;

import java.util.List;

public class IntervalDisplayAdapter extends ArrayAdapter<IntervalDisplay> {

    Context mCtx;
    int resource;
    /**
     * The same list passed to super, so getCount and the positions given to getView stay in step
     * with it.
     */
    List<IntervalDisplay> intervalDisplayList;

    public IntervalDisplayAdapter(@NonNull Context mCtx, int resource, List<IntervalDisplay> intervalDisplayList)
    {
        super(mCtx, resource, intervalDisplayList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.intervalDisplayList = intervalDisplayList;
    }

    @Override
    public @NonNull View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mCtx);



        // Inflates a fresh row on every call with no parent attached.
        View view = inflater.inflate(R.layout.selectinterval_list_view,null);

        TextView intervalvalue = view.findViewById(R.id.intervalvalue);
        TextView intervalprice = view.findViewById(R.id.intervalprice);


        // position comes from the ListView and indexes the same list the adapter counts, so it
        // stays in range.
        final IntervalDisplay intervalbilling = intervalDisplayList.get(position);

        intervalvalue.setText(intervalbilling.getIntervalvalue());
        intervalprice.setText(intervalbilling.getIntervalprice());

        return view;

    }
}
