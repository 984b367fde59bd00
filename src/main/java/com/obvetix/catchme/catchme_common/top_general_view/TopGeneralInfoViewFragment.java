/*
 * Fills a header strip with the current patient's name, gender, main diagnosis, data status icon
 * and photo, and may reveal a share icon. initializeData has the presenter load patient info and
 * reads that patient's data status row. setInitConfig then copies both into the views that init
 * found. The share icon's visibility and its click handler apply the same three checks: logged in,
 * app type 2 and access level 1. A click builds a list item from the patient and opens the share
 * pop-up from the patients screen.
 */
package com.obvetix.catchme.catchme_common.top_general_view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.io.BitmapsManager;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.views.CustomImageViewCircularShape;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsFragment;
import com.obvetix.catchme.catchme_common.af_patients.PatientListItem;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveToolProfile;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

/**
 * show portion of user data at top portion on some screens
 */
@RequiresPresenter(presenter = TopGeneralInfoViewPresenter.class, viewId = "")
public class TopGeneralInfoViewFragment extends MVPFragment<TopGeneralInfoViewPresenter> {

    private TextView textViewName, textViewGender, textViewMainDiagnosis;
    private ImageView imgDataStatus, imgShareInfo;
    private CustomImageViewCircularShape imagePhoto;
    /**
     * Status row for the shown patient, read in initializeData; when it is null the status icon is
     * left as the layout set it.
     */
    private DataStatusProfile dataStatusProfile;
    private InteractiveToolProfile currentToolProfile;

    /**
     * Read from the "share" argument in onCreate and false when that argument is absent.
     */
    boolean share;
    /**
     * Copied from the presenter in setInitConfig; the share click handler reads this field later,
     * so it holds the record from the last setInitConfig call.
     */
    private Patient patient;

    /**
     * Stores no arguments, so onCreate leaves share false.
     */
    public static TopGeneralInfoViewFragment newInstance() {
        TopGeneralInfoViewFragment fragment = new TopGeneralInfoViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the flag under "share" for onCreate to read back; it is declared to return Fragment
     * rather than this class.
     */
    public static Fragment newInstance(boolean share) {
        TopGeneralInfoViewFragment fragment = new TopGeneralInfoViewFragment();
        Bundle args = new Bundle();
        args.putBoolean("share",share);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a fragment built without arguments, in which case share stays false.
        if (getArguments() != null) {
            share = getArguments().getBoolean("share", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_general_view, container, false);
        view = super.onCreateView(view);
        return view;
    }

    @Override
    public void init(View view) {
        textViewName = (TextView) view.findViewById(R.id.textViewName);
        textViewGender = (TextView) view.findViewById(R.id.textViewGender);
        textViewMainDiagnosis = (TextView) view.findViewById(R.id.textViewMainDianosis);
        imgDataStatus = (ImageView) view.findViewById(R.id.imgDataStatus);
        imgShareInfo = (ImageView) view.findViewById(R.id.imgShareInfo);
        imagePhoto = (CustomImageViewCircularShape) view.findViewById(R.id.imgPatientPhoto);
    }

    @Override
    public void initializeData() {
        getPresenter().initializeUserInfo(getContext());
        // Reads uniqueId directly from patientInfo, so initializeUserInfo must have set it; a null
        // patientInfo throws here.
        dataStatusProfile = getPresenter().getDataStatusFor(getContext(), getPresenter().patientInfo.uniqueId);
    }

    @Override
    public void setInitConfig() {
        patient = getPresenter().patientInfo;
        // When the presenter has no patient, every view below keeps its layout default.
        if (patient != null) {
            // The name ends with a comma and space, e.g. first name Ann and last name Lee give
            // "Ann Lee, ".
            textViewName.setText(patient.firstName + " " + patient.lastName + ", ");
            textViewGender.setText(patient.gender);
            // A diagnosis stored as the literal text "null" is treated like a missing one, and the
            // view keeps its current text.
            if (patient.mainDiagnosis != null && !patient.mainDiagnosis.equals("null"))
                textViewMainDiagnosis.setText(patient.mainDiagnosis);
            // Dependent patients, and patients with no status row, get no change to the status
            // icon.
            if (!patient.isDependent() && (dataStatusProfile != null)) {
                // Only an overall status of exactly 3 selects the approved icon; any other value
                // selects the incomplete icon.
                if (dataStatusProfile.calculateOverAllStatus() == 3) {
                    imgDataStatus.setImageResource(R.mipmap.hcp_approved_data);
                } else {
                    imgDataStatus.setImageResource(R.mipmap.incomplete_data);
                }
            }
            // When no bitmap comes back, the photo view keeps the image it already has.
            Bitmap bmp = BitmapsManager.getImage(patient.getPatientImage());
            if (bmp != null) {
                imagePhoto.setImageBitmap(bmp);
            }
            // This code only makes the share icon visible; when any check fails, its visibility is
            // whatever the layout set.
            if (getPresenter().isLoggedIn(getContext())) {
                AppInfo info = new AppInfo(getContext());
                if (info.getAppType() == 2) {
                    if (patient != null) {
                        if (patient.accessLevel == 1) {
                            imgShareInfo.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setEvents() {
        imgShareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the visibility checks at click time, so a click does nothing unless all
                // of them still hold.
                if (getPresenter().isLoggedIn(getContext())) {
                    AppInfo info = new AppInfo(getContext());
                    if (info.getAppType() == 2) {
                        if (patient != null) {
                            if (patient.accessLevel == 1) {

                                // The last argument is true when the patient's email differs from
                                // the owner email; a null emailAddress throws here.
                                PatientListItem item = new PatientListItem(patient.emailAddress,
                                        patient.firstName, patient.lastName, patient.gender, patient.mainDiagnosis,
                                        patient.patientImage, -1, "0", patient.accessLevel, !patient.emailAddress.equals(patient.ownerEmailAddress));
                                // Also passes the email of the presenter's login user.
                                AfPatientsFragment.showSharePopUp(getContext(), item, patient.accessLevel, getPresenter().loginUser.emailAddress);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Nothing is drawn beyond what setInitConfig sets.
     */
    @Override
    public void setDrawConfig() {

    }
}
