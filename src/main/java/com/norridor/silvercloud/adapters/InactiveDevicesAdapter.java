/*
 * Lists inactive devices, showing each one's serial number, deactivation date and sample rate. The
 * Reactivate button records that device's serial in a static field and opens AddDeviceActivity
 * with it as the "serialno" extra. The static getter then lets other code read the last serial
 * chosen for reactivation.
 */
package com.norridor.silvercloud.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.classes.MyInactiveDevices;
import com.norridor.silvercloud.view.activate.AddDeviceActivity;

import java.util.List;

public class InactiveDevicesAdapter extends ArrayAdapter<MyInactiveDevices> {

    Context mCtx;
    int resource;
    List<MyInactiveDevices> MyInactiveDevicesList;
    ProgressDialog dialog2 = new ProgressDialog(getContext(), R.style.ProgressBar);

    /**
     * Shared by every instance; it holds the serial of the last row whose Reactivate button was
     * tapped and is read through getserialno.
     */
    private static String _serialno_ = "";
    private static String _deactivationDate_ = "";

    public InactiveDevicesAdapter(@NonNull Context mCtx, int resource, List<MyInactiveDevices> MyInactiveDevicesList) {
        super(mCtx, resource, MyInactiveDevicesList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.MyInactiveDevicesList = MyInactiveDevicesList;

    }

    //get serialNo
    public static String getserialno(){
        return _serialno_;
    }

    @Override
    public @NonNull View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mCtx);

        View view = inflater.inflate(R.layout.manage_inactivedevices_list,null);

        TextView serialnumberTxt = view.findViewById(R.id.serialnumberTxt);
        TextView deactivationdateTxt = view.findViewById(R.id.deactivationdateTxt);
        TextView intervalplanTxt = view.findViewById(R.id.intervalplanTxt);

        final MyInactiveDevices plans = MyInactiveDevicesList.get(position);

        final Button Reactivatebtn = view.findViewById(R.id.ReactivateBtn);

        serialnumberTxt.setText(plans.getSerialNo());
        // toString is called on both results, so the deactivation date and the sample rate must be
        // non-null.
        deactivationdateTxt.setText(plans.getDeactivatedDate().toString());
        intervalplanTxt.setText(plans.getsampleRate().toString());


        Reactivatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The serial is stored before the activity starts, so getserialno returns it while
                // AddDeviceActivity runs. It is also passed directly under the "serialno" key.
                _serialno_ = plans.getSerialNo();
                Intent i = new Intent(mCtx, AddDeviceActivity.class);
                i.putExtra("serialno",_serialno_);

                mCtx.startActivity(i);

            }
        });

        return view;
    }
}
