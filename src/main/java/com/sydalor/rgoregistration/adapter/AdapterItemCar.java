/*
 * Shows a list of ItemCar values, one item_car row per entry, with the entry's model as the row
 * text. Touching a row sends that row's position to the listener set through setCallbackListener.
 */
package com.sydalor.rgoregistration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.rgoregistration.R;
import com.sydalor.rgoregistration.items.ItemCar;

import java.util.ArrayList;

public class AdapterItemCar  extends ArrayAdapter<ItemCar>{
    Context context;
    /**
     * getView reads the model from this list by position, so it must hold the same entries as the
     * adapter.
     */
    ArrayList<ItemCar> items;
    OnCallbackListener listener;

    public AdapterItemCar(Context context,ArrayList<ItemCar> items){
        super(context, R.layout.item_car,items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only an empty slot inflates a new item_car view.
        View v = convertView;
        if(v==null){
            LayoutInflater lInflater = LayoutInflater.from(context);
            v = lInflater.inflate(R.layout.item_car, null);
        }
        // The click listener is replaced on every bind, so a recycled row reports its current
        // position, not the one it was first made for.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCallbackListener must have been called before any row is touched, because
                // listener is used without a check.
                listener.onItemClick(position);
            }
        });
        TextView tvCarName = v.findViewById(R.id.tvCarName);
        tvCarName.setText(items.get(position).model);
        return v;
    }

    public interface OnCallbackListener {
        void onItemClick(int position);
    }

    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }
}
