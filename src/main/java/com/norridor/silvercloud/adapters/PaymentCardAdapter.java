/*
 * Shows one row per saved payment card, with the card number and expiry text, and marks the
 * primary card with a check icon.
 */
package com.norridor.silvercloud.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.classes.PaymentCard;

import java.util.List;

/**
 * Keeps the context and card list in its own fields so getView can read them directly.
 */
public class PaymentCardAdapter  extends ArrayAdapter<PaymentCard> {
    Context mCtx;
    int resource;
    List<PaymentCard> PaymentCardList;

    public PaymentCardAdapter(Context mCtx, int resource,  List<PaymentCard> PaymentCardList) {
        super(mCtx, resource, PaymentCardList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.PaymentCardList = PaymentCardList;
    }

    /**
     * Inflates a new row on every call and ignores convertView. Because rows are never reused,
     * only a primary card's row gets the end icon and the other rows need no clearing.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){


        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.saved_cards,null);

        TextView textViewCardNumber = view.findViewById(R.id.cardnum_);
        TextView textViewCardExpiring = view.findViewById(R.id.cardexpiring_);

        PaymentCard paymentCard = PaymentCardList.get(position);


        if (paymentCard.getIsPrimarySelected()){
            Resources res = textViewCardNumber.getContext().getResources();
            // The check drawable goes in the end slot of the number text at its intrinsic size.
            Drawable drawable = res.getDrawable(R.drawable.ic_white_check_);
            textViewCardNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,drawable,null);
        }
        textViewCardNumber.setText(paymentCard.getCardNumSelected());
        textViewCardExpiring.setText(paymentCard.getCardExpSelected());

        return view;
    }
}
