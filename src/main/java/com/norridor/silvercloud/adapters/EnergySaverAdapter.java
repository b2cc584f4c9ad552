/*
 * Renders each energy saver entry as a row inflated from energy_saver_options, showing its update
 * time and battery life.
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
import com.norridor.silvercloud.classes.EnergySaverDisplay;

import java.util.List;

public class EnergySaverAdapter extends ArrayAdapter<EnergySaverDisplay> {

    Context mCtx;
    int resource;
    /**
     * The same list passed to super, so getCount and the positions given to getView stay in step
     * with it.
     */
    List<EnergySaverDisplay> EnergySaverList;

    public EnergySaverAdapter(@NonNull Context mCtx, int resource, List<EnergySaverDisplay> EnergySaverList)
    {
        super(mCtx, resource, EnergySaverList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.EnergySaverList = EnergySaverList;
    }

    @Override
    public @NonNull View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mCtx);



        // Inflates a fresh row on every call with no parent attached.
        View view = inflater.inflate(R.layout.energy_saver_options,null);

        TextView updatetimeTxt = view.findViewById(R.id.updateTimeTxt);
        TextView batterylifeTxt = view.findViewById(R.id.batteryLifeTxt);

        final EnergySaverDisplay EnergyOptions = EnergySaverList.get(position);

        // The two getter results go straight into setText, so their types decide how the text is
        // shown.
        updatetimeTxt.setText(EnergyOptions.getUpdateTime());
        batterylifeTxt.setText(EnergyOptions.getBatteryLife());

        return view;

    }
}
