/*
 * Supplies images from the imposiadamarr typed array to an adapter view: the count is the array
 * length, each item is a drawable resource id, and each row is an ImageView reused when one is
 * passed back.
 */
package com.obsaren.dirt_bike_mod_minecraft;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class PosiadamImgAdapter extends BaseAdapter {
    private Context myContext;
    public TypedArray PosiadamWarsztatyIndex;

    public PosiadamImgAdapter(Context c) {
        myContext = c;
        PosiadamWarsztatyIndex = myContext.getResources().obtainTypedArray(R.array.imposiadamarr);
    }

    public Object getItem(int position) {

        // A position without a resource entry yields 0.
        return PosiadamWarsztatyIndex.getResourceId(position, 0);
    }

    public int getCount() {
        return PosiadamWarsztatyIndex.length();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView PosiadamImageView;
        // Styling is applied only to new views; a recycled view keeps it and only gets its image
        // replaced.
        if (convertView == null) {
            PosiadamImageView = new ImageView(myContext);
            PosiadamImageView.setBackgroundColor(Color.parseColor("#d4d5d6"));
            PosiadamImageView.setAdjustViewBounds(true);
            PosiadamImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            PosiadamImageView.setPadding(7, 5, 7, 5);
        } else {
            PosiadamImageView = (ImageView) convertView;
        }
        PosiadamImageView.setImageResource(PosiadamWarsztatyIndex.getResourceId(position, 0));
        return PosiadamImageView;
    }

}
