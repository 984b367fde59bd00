/*
 * Shows a searchable RecyclerView list of patients, headed by two fixed request rows whenever no
 * search text is active. The constructor and the Filter's publishResults both call
 * makeDisplayList, which rebuilds displayList from the full patient list and the status map.
 * getItemViewType then picks a layout from the position and the stored search text, and
 * onBindViewHolder fills either a request row with a counter badge or a patient row with photo,
 * status icon and click handlers. Patient photos missing from the data are loaded asynchronously,
 * and each load's Disposable is tracked both in the shared CompositeDisposable and on its holder.
 */
package com.obvetix.catchme.catchme_common.af_patients;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.ReturnableCallback;
import com.brimemex.utility.utils.io.BitmapsManager;
import com.brimemex.utility.utils.views.CustomImageViewCircularShape;
import com.bumptech.glide.Glide;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

public class AfPatientsAdapter extends RecyclerView.Adapter<AfPatientsAdapter.ViewHolder> implements Filterable {
    /**
     * Layout selectors returned by getItemViewType, which decides from position and search state
     * rather than from the viewType stored in each PatientListItem.
     */
    public static final int VIEW_TYPE_SIMPLE = 1;
    public static final int VIEW_TYPE_FACE = 2;

    private LayoutInflater inflater;

    private Context context;
    /**
     * Rows currently shown, always rebuilt from list by makeDisplayList; list itself is never
     * changed here.
     */
    private ArrayList<PatientListItem> displayList;
    private CompositeDisposable compositeDisposable;

    private ArrayList<Patient> list;
    /**
     * Overall data status per patient, keyed by email address; a patient with no entry here is
     * left out of the display list even when the name matches.
     */
    private HashMap<String, DataStatusProfile> dataStatusHashMap;
    private int patientInvitationCount;
    private int readOnlyInvitationCount;
    /**
     * Last search text passed to makeDisplayList, kept unlowered; getItemViewType reads it to know
     * whether positions 0 and 1 are the request rows.
     */
    String searchConstraints = "";

    /**
     * Click handlers are called directly by the row listeners, so they need to be set through the
     * setters before rows can be clicked.
     */
    private ReturnableCallback<Void, PatientListItem> onPatientItemClick;
    private ReturnableCallback<Void, PatientListItem> onPatientShareButtonClick;
    private ReturnableCallback<Void, Integer> onRequestItemClick;


    public AfPatientsAdapter(Context context,
                             ArrayList<Patient> list,
                             HashMap<String, DataStatusProfile> dataStatusHashMap,
                             int invitationsCount,
                             int readOnlyInvitationsCount,
                             CompositeDisposable compositeDisposable) {
        this.context = context;
        this.list = list;
        this.displayList = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.patientInvitationCount = invitationsCount;
        this.readOnlyInvitationCount = readOnlyInvitationsCount;
        this.dataStatusHashMap = dataStatusHashMap;
        // An empty search here puts the two request rows at the top of the initial list.
        makeDisplayList("");

        this.compositeDisposable = compositeDisposable;
    }


    @Override
    public AfPatientsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The boolean tells the ViewHolder which set of child views exists in the inflated layout.
        if (viewType == VIEW_TYPE_SIMPLE) {
            itemView = inflater.inflate(R.layout.layout_af_patient_list_item_simple, parent, false);
            return new ViewHolder(itemView, true);
        } else {
            itemView = inflater.inflate(R.layout.fragment_top_general_view, parent, false);
            return new ViewHolder(itemView, false);
        }

    }

    @Override
    public void onBindViewHolder(AfPatientsAdapter.ViewHolder holder, final int position) {

        final PatientListItem item = displayList.get(position);

        if (getItemViewType(position) == VIEW_TYPE_SIMPLE) {

            holder.textViewLabel.setText(item.firstName);

            // The counter is stored as text, so a count of 3 arrives as "3" and shows the badge,
            // while "0" hides it.
            if (!item.notificationCounter.equals("0")) {
                holder.textViewNotification.setText(item.notificationCounter);
                holder.textViewNotification.setVisibility(View.VISIBLE);
            } else {
                holder.textViewNotification.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position identifies the request row: 0 is patient requests and 1
                    // is viewing invitations, in the order makeDisplayList adds them.
                    onRequestItemClick.callback(position);
                }
            });
        } else {
            // Gender is shown in its own view, so the name text ends with a separator for it.
            holder.textViewName.setText(item.firstName + ", " + item.lastName + ", ");
            holder.textViewGender.setText(item.gender);

            // Compares against the literal text "null", which is what an unset diagnosis is shown
            // as here.
            if (!item.mainDiagnosis.equals("null")) {
                holder.textViewMainDiagnosis.setText(item.mainDiagnosis);
            } else {
                holder.textViewMainDiagnosis.setText("");
            }

            // A recycled holder may still have a photo load running for its previous patient;
            // removing it from the composite also disposes it, so its result cannot land in this
            // row.
            if (holder.photoDisposable != null) {
                compositeDisposable.remove(holder.photoDisposable);
                holder.photoDisposable = null;
            }
            // Cleared first so the previous patient's photo is not visible while a new one loads.
            holder.imgPhoto.setImageDrawable(null);
            // An embedded photo of 10 bytes or fewer is treated as absent and fetched by email
            // address instead.
            if (item.photo == null || item.photo.length <= 10) {
                holder.photoDisposable = fetchPatientsPhoto(item.emailAddress, holder.imgPhoto, context);
                compositeDisposable.add(holder.photoDisposable);
            } else {
                holder.imgPhoto.setImageBitmap(BitmapsManager.getImage(item.photo));
            }

            holder.imgDataStatus.setImageDrawable(null);
            // The status icon is drawn only for non-dependent patients with access level 1; every
            // other row keeps the cleared image.
            if (!item.dependent) {
                if (item.accessLevel == 1) {
                    if (item.dataStatus == DataStatusProfile.DATA_STATUS_INCOMPLETE) {
                        holder.imgDataStatus.setImageResource(R.mipmap.incomplete_data);
                    } else if (item.dataStatus == DataStatusProfile.DATA_STATUS_APPROVED) {
                        holder.imgDataStatus.setImageResource(R.mipmap.hcp_approved_data);
                    } else if (item.dataStatus == DataStatusProfile.DATA_STATUS_NEW) {
                        holder.imgDataStatus.setImageResource(R.mipmap.new_data);
                    }
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPatientItemClick.callback(item);
                }
            });
            holder.imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPatientShareButtonClick.callback(item);
                }
            });

            // Access levels 2 and 3 get the read-only background.
            if (item.accessLevel == 2 || item.accessLevel == 3) {
                holder.itemView.setBackgroundResource(R.drawable.af_patients_list_item_read_only);

            } else {
                holder.itemView.setBackgroundResource(R.drawable.af_patients_list_item);

            }

            holder.imgShare.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty or whitespace-only search, positions 0 and 1 are the request rows; with a
        // search such as "an", makeDisplayList adds no request rows, so every position is a
        // patient row.
        if (searchConstraints.trim().length() < 1 && (position == 0 || position == 1)) {
            return VIEW_TYPE_SIMPLE;
        }

        return VIEW_TYPE_FACE;
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    /**
     * Only the fields for the layout it was built with are looked up; the other set stays null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewName;
        CustomImageViewCircularShape imgPhoto;
        TextView textViewGender;
        TextView textViewMainDiagnosis;
        ImageView imgDataStatus;
        ImageView imgShare;

        TextView textViewLabel;
        TextView textViewNotification;

        /**
         * Pending photo load for this row, kept so a later bind can cancel it.
         */
        Disposable photoDisposable;

        public ViewHolder(View itemView, boolean isSimpleLayout) {
            super(itemView);
            if (!isSimpleLayout) {
                imgPhoto = (CustomImageViewCircularShape) itemView.findViewById(R.id.imgPatientPhoto);
                textViewName = (TextView) itemView.findViewById(R.id.textViewName);
                textViewGender = (TextView) itemView.findViewById(R.id.textViewGender);
                textViewMainDiagnosis = (TextView) itemView.findViewById(R.id.textViewMainDianosis);
                imgDataStatus = (ImageView) itemView.findViewById(R.id.imgDataStatus);
                imgShare = (ImageView) itemView.findViewById(R.id.imgShareInfo);

            } else {
                textViewLabel = (TextView) itemView.findViewById(R.id.textViewLabel);
                textViewNotification = (TextView) itemView.findViewById(R.id.textViewNotification);

            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            // The results object is not used. The display list is rebuilt in publishResults on
            // the UI thread, and then redrawn.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                makeDisplayList(constraint.toString());
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Lowercases the search and keeps a patient when it is a substring of either name, so "AN"
     * matches first name "Anna" or last name "Duncan".
     */
    public void makeDisplayList(String searchConstraints) {
        this.searchConstraints = searchConstraints;
        displayList.clear();

        // The two request rows are only listed when no search is active
        if (searchConstraints.trim().length() == 0) {
            displayList.add(new PatientListItem(null, "Patient requests", "", "", "", null, 2, String.valueOf(patientInvitationCount), -1, true));
            displayList.add(new PatientListItem(null, "Patient viewing invitations", "", "", "", null, 2, String.valueOf(readOnlyInvitationCount), -1, true));
        }

        // Lowered only after being stored, so the field keeps the caller's text.
        searchConstraints = searchConstraints.toLowerCase();
        for (Patient p : list) {
            if (p.firstName.toLowerCase().contains(searchConstraints) ||
                    p.getLastName().toLowerCase().contains(searchConstraints)) {
                // The item is marked dependent unless the patient's own email equals the owner
                // email; its counter text is empty and its access level copies the patient's.
                PatientListItem item = new PatientListItem(p.emailAddress, p.firstName, p.getLastName(), p.getGender(), p.getMainDiagnosis(), p.getPatientImage(), VIEW_TYPE_FACE, "", p.accessLevel, !(p.emailAddress != null && p.emailAddress.equals(p.ownerEmailAddress)));

                // Patients without an email address, or without a status entry for it, are skipped
                // even when the name matches.
                if (item.emailAddress != null && item.emailAddress.length() > 0) {
                    if (dataStatusHashMap.get(item.emailAddress) != null) {
                        item.dataStatus = dataStatusHashMap.get(item.emailAddress).calculateOverAllStatus();

                        displayList.add(item);
                    }
                }
            }
        }
    }

    public ReturnableCallback<Void, PatientListItem> getOnPatientItemClick() {
        return onPatientItemClick;
    }

    public void setOnPatientItemClick(ReturnableCallback<Void, PatientListItem> onPatientItemClick) {
        this.onPatientItemClick = onPatientItemClick;
    }

    public void setOnPatientShareButtonClick(ReturnableCallback<Void, PatientListItem> onShareButtonClick) {
        this.onPatientShareButtonClick = onShareButtonClick;
    }

    public ReturnableCallback<Void, Integer> getOnRequestItemClick() {
        return onRequestItemClick;
    }

    public void setOnRequestItemClick(ReturnableCallback<Void, Integer> onRequestItemClick) {
        this.onRequestItemClick = onRequestItemClick;
    }

    public int getPatientInvitationCount() {
        return patientInvitationCount;
    }

    /**
     * Changing the count does not rebuild the list; the new value appears in the request row only
     * after the next makeDisplayList call.
     */
    public void setPatientInvitationCount(int patientInvitationCount) {
        this.patientInvitationCount = patientInvitationCount;
    }

    /**
     * Asks AfPatientsPresenter for the photo and handles the result on the main thread: non-empty
     * bytes are loaded into the view with Glide, an empty or null result shows a placeholder
     * image, and errors go to ConstantsMethods.handleException. The returned Disposable lets the
     * caller cancel the load.
     */
    public static Disposable fetchPatientsPhoto(String id, ImageView imgPhoto, Context ctx) {
        return new AfPatientsPresenter()
                .fetchPatientPhoto(ctx, id, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            if (result != null && result.length > 0) {
                                if (imgPhoto != null) {
                                    Glide.with(ctx)
                                            .load(result)
                                            .into(imgPhoto);
                                }
                            } else {
                                imgPhoto.setImageResource(R.mipmap.physical_parameters_1);
                            }
                        }, error -> ConstantsMethods.handleException(error, ctx)
                        , () -> {
                        });
    }
}
