/*
 * Lists plain strings in item_car rows, the row text being the string itself. A touched row
 * reports its position through onItemClickEvent to the listener set with setCallbackListener.
 */
package com.sydalor.rgoregistration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.rgoregistration.R;

import java.util.ArrayList;

public class AdapterItemListViewEvents extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> items;
    private OnCallbackListener listener;

    public AdapterItemListViewEvents(Context context, ArrayList<String> items){
        super(context, R.layout.item_car,items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is kept, and only a missing one is inflated from item_car.
        View v = convertView;
        if(v==null){
            LayoutInflater lInflater = LayoutInflater.from(context);
            v = lInflater.inflate(R.layout.item_car, null);
        }
        // The listener is rebound every time, so a recycled row passes on the position it shows
        // now.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the listener without a check, so setCallbackListener must come before the
                // first touch.
                listener.onItemClickEvent(position);
            }
        });
        TextView tvCarName = v.findViewById(R.id.tvCarName);
        tvCarName.setText(items.get(position));
        return v;
    }

    public interface OnCallbackListener {
        void onItemClickEvent(int position);
    }

    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }
}
