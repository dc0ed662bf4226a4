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

/**
 * Same list of ItemCar models as the plain car adapter, but drawn with the item_car_click row
 * layout. Touching a row passes its position to the listener given through setCallbackListener.
 */
public class AdapterItemCarClick  extends ArrayAdapter<ItemCar>{
    Context context;
    ArrayList<ItemCar> items;
    OnCallbackListener listener;

    public AdapterItemCarClick(Context context,ArrayList<ItemCar> items){
        super(context, R.layout.item_car_click,items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Existing rows are reused, and a new item_car_click view is inflated only when there is
        // none to recycle.
        View v = convertView;
        if(v==null){
            LayoutInflater lInflater = LayoutInflater.from(context);
            v = lInflater.inflate(R.layout.item_car_click, null);
        }
        // The listener is set again on each call so that a reused row reports its new position.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener has to be set first, since a touch with none set reaches a null
                // field.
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
