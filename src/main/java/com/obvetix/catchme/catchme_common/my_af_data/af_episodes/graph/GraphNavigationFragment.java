/*
 * Shows the selected year between previous and next buttons, and on each press asks its listener
 * to redraw the chart for the new index. The arguments "yearList" and "position" must be set, and
 * the year array must be non-empty, because the entry at position is read at once. The index wraps
 * at both ends: with three years, previous from 0 goes to 2 and next from 2 goes to 0.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

public class GraphNavigationFragment extends Fragment {

    TextView txtViewYear;
    int position;

    private OnFragmentInteractionListener mListener;

    /**
     * The listener comes from this setter, or in onAttach from a parent fragment or activity
     * that implements it. It is null again after onDetach.
     */
    public void setInterface(OnFragmentInteractionListener listener) {
        mListener = listener;

    }

    public GraphNavigationFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_navigation, container, false);
        Bundle bundle = getArguments();
        final String[] mYear = bundle.getStringArray("yearList");
        position = bundle.getInt("position");
        // A -1 from a failed year lookup becomes the first year.
        if (position < 0) position = 0;

        Button previousButton = (Button) view.findViewById(R.id.preButton);
        Button nextButton = (Button) view.findViewById(R.id.nxtButton);

        txtViewYear = (TextView) view.findViewById(R.id.yearId);
        txtViewYear.setText(mYear[position]);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position--;
                if (position < 0) position = mYear.length - 1;
                txtViewYear.setText(mYear[position]);
                // DisplayGraphFragment's drawGraph also replaces this fragment, so the new picker
                // takes the index from its arguments, not from this field.
                mListener.drawGraph(position);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position++;
                if (position >= mYear.length) position = 0;

                txtViewYear.setText(mYear[position]);
                mListener.drawGraph(position);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener already given through setInterface is kept. Otherwise the parent fragment is
        // preferred over the host activity, and if neither implements the interface, mListener
        // stays null.
        if (mListener == null) {
            if (getParentFragment() instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) getParentFragment();
            } else if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * DisplayGraphFragment implements this and rebuilds both the chart and this picker for the
     * given index.
     */
    public interface OnFragmentInteractionListener {
        void drawGraph(int index);
    }
}
