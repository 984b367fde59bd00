package com.obvetix.catchme.catchme_common.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.brimemex.utility.utils.info_classes.DeviceInfo;
import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FragmentLoader : loads fragments into the master or details container.
 * <p>
 * On tablets, configured views are shown in the details container,
 * everything else is loaded into the master container.
 */
public class FragmentLoader {

    /**
     * Origins whose content goes to the details container in tablet mode. Lookups use contains, so
     * a duplicate entry changes nothing.
     */
    public static ArrayList<String> detailsViewList = new ArrayList<String>();


    /**
     * These are set on every load rather than in the static block. They hold the animation pair of
     * the last forward or backward load.
     */
    public static int nextInAnimationId, nextOutAnimationId, prevInAnimationId, prevOutAnimationId;


    /**
     * Maps a details origin to its master origin. It is filled here and not read in this class.
     */
    public static HashMap<String, String> mapDetailsToMaster;

    /**
     * String list of multiload view. This views are allowed to add into view as multiple instances in same time
     */
    public static ArrayList<String> multiLoadView = null;

    /**
     * static block registering the details views, the details to master mapping and the multiload views
     */
    static {
        // Entries are compared with callers' origin tags by exact, case-sensitive match, so
        // spelling must agree, for example "mEHRA_SCORE".
        detailsViewList.add("CONTENT_VIEW");
        detailsViewList.add("PERSONAL_DATA_VIEW");
        detailsViewList.add("MY_FURTHER_INFO");
        detailsViewList.add("MY_ACCOUNT");
        detailsViewList.add("MY_FURTHER_INFO");
        detailsViewList.add("MY_HEALTH_CONDITION");
        detailsViewList.add("IMPRINT_VIEW");
        detailsViewList.add("CONSULTATION");
        detailsViewList.add("PATIENT_REQUEST");
        detailsViewList.add("PATIENT_VIEWING_REQUEST");
        detailsViewList.add("AFTM_VIEW");
        detailsViewList.add("INTERACTIVE_BROWSER");
        detailsViewList.add("MANAGE_PATIENTS");
        detailsViewList.add("AF_EPISODES_LIST");
        detailsViewList.add("AF_EPISODES_VIEW");
        detailsViewList.add("mEHRA_SCORE");
        detailsViewList.add("STROKE_RISK_SCORE_VIEW");
        detailsViewList.add("mEHRA_SCORE_LIST");
        detailsViewList.add("STROKE_RIST_SCORE_LIST_VIEW");
        detailsViewList.add("MED_VIEW");
        detailsViewList.add("MY_HEALTH_TODAY");
        detailsViewList.add("AF_SUMMARY");
        detailsViewList.add("USER_GUIDE");

        detailsViewList.add("AFTM_NATIVE");
        detailsViewList.add("MY_GRAPH_VIEW");

        // Keys and values are origin tags, for example MY_FURTHER_INFO belongs to MY_AF_DATA_VIEW.
        mapDetailsToMaster = new HashMap<String, String>();
        mapDetailsToMaster.put("CONTENT_VIEW", "TOC_VIEW");

        mapDetailsToMaster.put("MY_AF_DATA_VIEW", "CONSULTATION");
        mapDetailsToMaster.put("AFTM_VIEW", "HOME_VIEW");
        mapDetailsToMaster.put("INTERACTIVE_BROWSER", "HOME_VIEW");
        mapDetailsToMaster.put("MY_FURTHER_INFO", "MY_AF_DATA_VIEW");
        mapDetailsToMaster.put("MY_HEALTH_CONDITION", "MY_AF_DATA_VIEW");
        mapDetailsToMaster.put("CONSULTATION", "MY_AF_DATA_VIEW");
        mapDetailsToMaster.put("PERSONAL_DATA_VIEW", "MY_AF_DATA_VIEW");

        mapDetailsToMaster.put("MANAGE_PATIENTS", "INFO_SCREEN_VIEW");
        mapDetailsToMaster.put("IMPRINT_VIEW", "INFO_SCREEN_VIEW");
        mapDetailsToMaster.put("MY_HEALTH_TODAY", "MY_AF_DATA_VIEW");
        mapDetailsToMaster.put("AF_SUMMARY", "MY_AF_DATA_VIEW");
        mapDetailsToMaster.put("MY_GRAPH_VIEW", "MY_AF_DATA_VIEW");

        // Origins allowed as several instances at once. This list is not read in this class.
        multiLoadView = new ArrayList<String>();
        multiLoadView.add("INTERACTIVE_BROWSER");
        multiLoadView.add("CHANGE_PASSWORD");
        multiLoadView.add("FEEDBACK");
        multiLoadView.add("RATE_APP");
        multiLoadView.add("TELL_A_FRIEND");


        multiLoadView.add("PERSONAL_DATA_VIEW");

        multiLoadView.add("AF_EPISODES_LIST");
        multiLoadView.add("MY_HEALTH_TODAY");
        multiLoadView.add("MY_FURTHER_INFO");

        multiLoadView.add("MY_HEALTH_CONDITION");
        multiLoadView.add("mEHRA_SCORE_LIST");
        multiLoadView.add("STROKE_RIST_SCORE_LIST_VIEW");
        multiLoadView.add("MED_VIEW");
        multiLoadView.add("CONSULTATION");
        multiLoadView.add("FORGET_PASSWORD");
        multiLoadView.add("OK_DIALOG_VIEW");
        multiLoadView.add("LOAD_EXTERNAL_LINK");


    }


    /**
     * Loads the next Fragment with the forward animation.
     *
     * @param fragment
     * @param activity
     */
    public static void loadNextFragment(Fragment fragment, AppCompatActivity activity, String origin) {

        /** Based on device loading container will be decided*/
        if (DeviceInfo.isDeviceInTabletMode(activity) && detailsViewList.contains(origin)) {
            /** For Tab mode - in case the call is made from configured views where content to been shown as details view */
            loadNextFragment(activity, R.id.layoutDetailsViewContainer, fragment, false, origin);
        } else {
            /** Loads content view to Master container */
            loadNextFragment(activity, R.id.layoutMasterViewContainer, fragment, false, origin);
        }
    }


    /**
     * Loads details view
     *
     * @param fragment
     * @param activity
     * @description loads details view in tab mode, if the loading content will be consider as details of
     * selected master item
     * @param skipAnimation : Flag to load the fragment without animation
     */
    public static void loadNextFragment(Fragment fragment, AppCompatActivity activity, String origin, boolean skipAnimation) {

        /** Based on device loading container will be decided*/
        if (DeviceInfo.isDeviceInTabletMode(activity) && detailsViewList.contains(origin)) {
            /** For Tab mode - in case the call is made from configured views where content to been shown as details view */
            loadNextFragment(activity, R.id.layoutDetailsViewContainer, fragment, skipAnimation, origin);
            // Only this overload shows both containers again after loading into details. The other
            // loaders leave visibilities and weights as they were.
            showMasterView(activity);
        } else {
            /** Loads content view to Master container */
            loadNextFragment(activity, R.id.layoutMasterViewContainer, fragment, skipAnimation, origin);
        }
    }


    /**
     * Loads the previous Fragment with the backward animation.
     *
     * @param fragment
     * @param activity
     */
    public static void loadPreviousFragment(Fragment fragment, AppCompatActivity activity, String origin) {

        /** Based on device loading container will be decided*/
        if (DeviceInfo.isDeviceInTabletMode(activity) && detailsViewList.contains(origin)) {
            /** For Tab mode - in case the call is made from configured views where content to been shown as details view */
            loadPreviousFragment(activity, R.id.layoutDetailsViewContainer, fragment, false, origin);
        } else {
            /** Loads content view to Master container */
            loadPreviousFragment(activity, R.id.layoutMasterViewContainer, fragment, false, origin);
        }
    }

    /**
     * Loads the previous Fragment as Master View or Details View.
     *
     * @param fragment
     * @param activity
     * @description loads details view in tab mode, if the loading content will be consider as details of
     * selected master item
     * @param skipAnimation : Flag to load the fragment without animation
     */
    public static void loadPreviousFragment(Fragment fragment, AppCompatActivity activity, String origin, boolean skipAnimation) {

        /** Based on device loading container will be decided*/
        if (DeviceInfo.isDeviceInTabletMode(activity) && detailsViewList.contains(origin)) {
            /** For Tab mode - in case the call is made from configured views where content to been shown as details view */
            loadPreviousFragment(activity, R.id.layoutDetailsViewContainer, fragment, skipAnimation, origin);
        } else {
            /** Loads content view to Master container */
            loadPreviousFragment(activity, R.id.layoutMasterViewContainer, fragment, skipAnimation, origin);
        }
    }


    /**
     * @param activity
     * @param containerLayout
     * @param fragment
     * @param origin
     * @description replaces the container content with the fragment, with or without the forward animation
     */
    private static void loadNextFragment(AppCompatActivity activity, int containerLayout,
                                         Fragment fragment,  boolean skipAnimation,String origin) {
        // Assigned before the branch, so the statics reflect this load even when the animation is
        // skipped.
        nextInAnimationId = R.anim.enter_from_right;
        nextOutAnimationId = R.anim.exit_to_left;
        if (skipAnimation) {
            // commitAllowingStateLoss commits even after onSaveInstanceState instead of throwing,
            // but the change can be lost if the activity state is restored.
            activity.getSupportFragmentManager().beginTransaction().
                    replace(containerLayout, fragment, origin).
                    commitAllowingStateLoss();
        } else {
            // Enter animation for the incoming fragment, exit animation for the outgoing one.
            // replace removes every fragment in the container and tags the new one with origin.
            activity.getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(nextInAnimationId, nextOutAnimationId).
                    replace(containerLayout, fragment, origin).
                    commitAllowingStateLoss();
        }
    }


    /**
     * @param activity
     * @param containerLayout
     * @param fragment
     * @param origin
     * @description replaces the container content with the fragment, with or without the backward animation
     */
    private static void loadPreviousFragment(AppCompatActivity activity, int containerLayout,
                                             Fragment fragment,  boolean skipAnimation,String origin) {
        // The backward pair mirrors the forward one: enter from left, exit to right.
        prevInAnimationId = R.anim.enter_from_left;
        prevOutAnimationId = R.anim.exit_to_right;
        if (skipAnimation) {
            activity.getSupportFragmentManager().beginTransaction().
                    replace(containerLayout, fragment, origin).
                    commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(prevInAnimationId, prevOutAnimationId).
                    replace(containerLayout, fragment, origin).
                    commitAllowingStateLoss();
        }
    }


    /**
     * @param activity
     * @param containerLayout
     * @param fragment
     * @description a generic method which handles to launch any fragment view in top of any specified view already existed
     * both master or details , but however without animation
     */
    public static void loadFragment(AppCompatActivity activity, int containerLayout, Fragment fragment) {
        // The tag is the class's simple name, so two instances of one class in the back stack
        // share a tag.
        activity.getSupportFragmentManager().beginTransaction().
                replace(containerLayout, fragment, fragment.getClass().getSimpleName()).
                commitAllowingStateLoss();
    }

    /**
     * @param activity
     * @param containerLayout
     * @param fragment
     * @description a generic method which handles to launch any fragment view in top of any specified view already existed
     * both master or details , with a vertical slide animation
     */
    public static void loadVerticalAnimFragment(AppCompatActivity activity, int containerLayout, Fragment fragment) {
        // Vertical slide instead of the horizontal pairs. No origin routing, and the static
        // animation ids stay unchanged.
        activity.getSupportFragmentManager().beginTransaction().
                setCustomAnimations(R.anim.anim_slide_bottom_to_top, R.anim.anim_slide_top_to_bottom).
                replace(containerLayout, fragment, fragment.getClass().getSimpleName()).
                commitAllowingStateLoss();
    }

    /**
     * @param activity
     * @description hides the details container and updates
     * the weight of the master container
     */

    public static void hideSlaveView(AppCompatActivity activity) {
        // Hides the details container. The master's visibility is left as it is, and only its
        // weight changes.
        activity.findViewById(R.id.layoutDetailsViewContainer).setVisibility(View.GONE);

        /**sets weight params here*/

        LinearLayout.LayoutParams loadViewParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.layoutMasterViewContainer).getLayoutParams();
        // The integer resource becomes a float weight, for example 1 becomes 1.0f. The layout
        // params are changed in place.
        float currentWeight = activity.getResources().getInteger(R.integer.tabletViewContainerWeight);
        loadViewParams.weight = currentWeight;
    }

    public static void showSlaveView(AppCompatActivity activity) {
        // Both containers are made visible before the weights are set, which undoes an earlier
        // hideSlaveView or hideMasterView.
        activity.findViewById(R.id.layoutDetailsViewContainer).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.layoutMasterViewContainer).setVisibility(View.VISIBLE);
        /**sets weight params here*/
        LinearLayout.LayoutParams detailsViewParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.layoutDetailsViewContainer).getLayoutParams();
        // The two resource weights set the split, for example 1 and 2 give the details pane one
        // third of the width.
        float s_svcWtToBeRestored = activity.getResources().getInteger(R.integer.tabletSlaveViewContainerWeight);
        detailsViewParams.weight = s_svcWtToBeRestored;
        LinearLayout.LayoutParams loadViewParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.layoutMasterViewContainer).getLayoutParams();
        float s_mvcWtToBeRestored = activity.getResources().getInteger(R.integer.tabletMasterViewContainerWeight);
        loadViewParams.weight = s_mvcWtToBeRestored;
    }

    public static void hideMasterView(AppCompatActivity activity) {
        View dummyView = activity.findViewById(R.id.layoutMasterViewContainer);
        dummyView.setVisibility(View.VISIBLE);
        dummyView.setVisibility(View.GONE);
        // The details container takes tabletViewContainerWeight, the same resource hideSlaveView
        // gives the master, so the remaining pane gets that weight.
        LinearLayout.LayoutParams detailsViewParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.layoutDetailsViewContainer).getLayoutParams();
        float currentWeight = activity.getResources().getInteger(R.integer.tabletViewContainerWeight);
        detailsViewParams.weight = currentWeight;

    }

    /**
     * Same end state as showSlaveView: both containers visible, each with its tablet weight. Only
     * the order of the weight updates differs.
     */
    public static void showMasterView(AppCompatActivity activity) {
        View dummyView = activity.findViewById(R.id.layoutMasterViewContainer);
        dummyView.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.layoutDetailsViewContainer).setVisibility(View.VISIBLE);
        /**sets weight params here*/
        LinearLayout.LayoutParams loadViewParams = (LinearLayout.LayoutParams) dummyView.getLayoutParams();
        float mvcWtToBeRestored = activity.getResources().getInteger(R.integer.tabletMasterViewContainerWeight);
        loadViewParams.weight = mvcWtToBeRestored;

        LinearLayout.LayoutParams detailsViewParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.layoutDetailsViewContainer).getLayoutParams();
        float s_svcWtToBeRestored = activity.getResources().getInteger(R.integer.tabletSlaveViewContainerWeight);
        detailsViewParams.weight = s_svcWtToBeRestored;
    }

    /**
     * Method to reset update viewcontainer weights and visibilities
     * @param activity
     * @description used to reset placement of two areas at time of loading configured master detail views
     */
    public static void resetMasterDetailsView(AppCompatActivity activity) {
        // Delegates to showSlaveView, so both containers are shown with their tablet weights.
        showSlaveView(activity);
    }
}
