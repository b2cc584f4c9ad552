/*
 * Binds a list of prepayPlanDisplay items to rows of prepayplan_list_view, inflating a new row on
 * each getView call. Each row shows the plan text, while the description view is filled but
 * hidden.
 */
package com.norridor.silvercloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.classes.prepayPlanDisplay;

import java.util.List;

public class PrepayPlanDisplayAdapter extends ArrayAdapter<prepayPlanDisplay> {
    Context mCtx;
    int resource;
    List<prepayPlanDisplay> prepayDisplayList;
    public View getView(int position, View convertView, ViewGroup parent){
         View view = LayoutInflater.from(mCtx).inflate(R.layout.prepayplan_list_view, null);



        TextView prepayplan  = view.findViewById(R.id.prepayplan);
        TextView prepayplandesc = view.findViewById(R.id.prepayplandesc);
        // Hidden before its text is set, so the description stays invisible even though it is
        // filled in below.
        prepayplandesc.setVisibility(View.GONE);

        prepayPlanDisplay prepayPlan = prepayDisplayList .get(position);
        prepayplan.setText(prepayPlan.getPrepayPlan());
        prepayplandesc.setText(prepayPlan.getPrepayPlanDesc());

        return view;
    }
    /**
     * getView reads positions from this list, so it must be the same list handed to super, whose
     * size sets the row count.
     */
    public PrepayPlanDisplayAdapter(Context mCtx, int resource, List<prepayPlanDisplay> prepayDisplayList){
        super(mCtx, resource, prepayDisplayList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.prepayDisplayList = prepayDisplayList;
    }
}
