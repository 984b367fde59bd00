/*
 * Shows a fixed String array in a spinner with a custom row layout, and hides the row's drawer
 * image in the open dropdown list.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

public class SpinnerAdapter extends ArrayAdapter<String>{

        private LayoutInflater inflater;

        public SpinnerAdapter(Context context,String[] items) {
            super(context, android.R.layout.simple_dropdown_item_1line, items);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int pos, View cv, ViewGroup parent) {
            TextView tv;
            if (cv == null) {
                cv = inflater.inflate(R.layout.layout_sort_spinner_item, parent, false);
                tv = (TextView) cv.findViewById(R.id.text1);
                cv.setTag(tv);
            }else {
                tv = (TextView) cv.getTag();
                cv.setPadding(0, 0, 0, 0);
                tv.setTextSize(14);
            }
            tv.setText(getItem(pos));
            return cv;
        }

        @Override
        public View getDropDownView(int position, View cv, ViewGroup parent) {
            // Builds the row through getView, then hides imgSpinnerDrawer so dropdown rows show
            // only text.
            View v = getView(position, cv, parent);
            View tv = v.findViewById(R.id.imgSpinnerDrawer);
            tv.setVisibility(View.GONE);
            return v;
        }
    }
