/*
 * Hosts the AF treatment manager screen as an MVPFragment bound to AFTMPresenter through its
 * annotation. It reads a user mode from its arguments and holds a vertical RecyclerView. init
 * finds and configures the list, and setDrawConfig attaches adapterAFTM to it. As the medication
 * click listener, it answers add-item clicks with a dialog listing drug names for the chosen
 * section. The other listener callbacks and several base-class hooks have empty bodies.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFMedicationClickListener;

@RequiresPresenter(presenter = AFTMPresenter.class, viewId = "")
public class AFTreatmentManagerFragment extends MVPFragment<AFTMPresenter> implements AFMedicationClickListener {

    /**
     * Stores userMode in the argument bundle so onCreate can read it back; Android keeps fragment
     * arguments when it re-creates the fragment.
     */
    public static AFTreatmentManagerFragment newInstance(int userMode) {
        AFTreatmentManagerFragment fragment = new AFTreatmentManagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_USER_MODE = "userMode";

    private int userMode;

    RecyclerView recyclerAFTM;
    private AFTMAdapter adapterAFTM;
    LinearLayoutManager linearLayoutManager;

    Context mContext;
    AFTMPresenter presenter;

    public AFTreatmentManagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userMode keeps its default value of 0.
        if (getArguments() != null) {
            userMode = getArguments().getInt(ARG_USER_MODE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_af_manager, container, false);
        // The application context, not the activity, is kept and later used to build the layout
        // manager.
        mContext = getActivity().getApplicationContext();
        presenter = getPresenter();

        return super.onCreateView(view);
    }

    @Override
    public void setInitConfig() {

    }

    @Override
    public void init(View view) {
        recyclerAFTM = (RecyclerView) view.findViewById(R.id.recyclerViewAFTM);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip a full re-layout on item changes.
        recyclerAFTM.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerAFTM.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void initializeData() {

    }

    @Override
    public void setEvents() {

    }

    @Override
    public void setDrawConfig() {

        recyclerAFTM.setAdapter(adapterAFTM);

    }

    @Override
    public void onAddItemClick(int section, int pos) {

        // Section codes match those AFTMAdapter gives its add rows: 1 stroke prevention, 2 rate
        // control, 3 rhythm control. Any other section leaves the array null, and pos is not used.
        String[] stringArray = null;
        if (section == 1){
            stringArray = new String[] {"Acenocoumarol", "Apixaban", "Dabigatran", "Edoxaban", "Fluindione",
             "Phenprocoumon", "Rivaroxaban", "Warfarin"};
        } else if (section == 2){
            stringArray = new String[]{"Bisoprolol", "Carvediol", "Nebivolol", "Esmolol", "Diltiazem", "Verapamil",
                            "Digoxin", "Digitoxin", "Amiodarone"};
        } else if (section == 3) {
            stringArray = new String[]{"Amiodarone", "Dronedarone", "Flecainide", "Propafenone",
                            "Sotalol", "Catheter ablation"};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add medications");
        // Tapping a drug name only dismisses the dialog; the chosen index is not stored.
        builder.setItems(stringArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void setMedWhen(int section, String medId, String when) {

    }

    @Override
    public void setMedDate(int section, String medId, String date) {

    }

    @Override
    public void setMedDose(int section, String medId, String dose) {

    }

    @Override
    public void deleteMedication(int section, String medId) {

    }

    @Override
    public void setComments(String comments) {

    }
}
