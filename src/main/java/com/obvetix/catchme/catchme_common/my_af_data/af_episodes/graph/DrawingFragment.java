/*
 * Hosts a CanvasView sized from the screen: the display width minus 25 pixels, and 60% of the
 * display height. A 1080 by 1920 display gives a 1055 by 1152 area. It needs the arguments
 * "yearData" (the DataHolder list) and "position" (default 0), which
 * DisplayGraphFragment.drawGraph sets.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

public class DrawingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int DWidth = dm.widthPixels - 25;
        int DHeight = dm.heightPixels * 6 / 10;
        Bundle bundle = this.getArguments();
        ArrayList<DataHolder> dataHolderArrayList = (ArrayList<DataHolder>) bundle.getSerializable("yearData");
        int position = bundle.getInt("position", 0);


        View view = inflater.inflate(R.layout.fragment_drawing, container,
                false);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
        relativeLayout.addView(new CanvasView(getActivity(), dataHolderArrayList,
                position,DWidth,DHeight));
        return view;
    }
}
