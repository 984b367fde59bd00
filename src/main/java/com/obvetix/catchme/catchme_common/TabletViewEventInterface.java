package com.obvetix.catchme.catchme_common;

import com.brimemex.utility.utils.viewBehavior.Target;

/**
 * Callbacks for the mobile and tablet view loading events
 */
public interface TabletViewEventInterface {
    void onViewLoad(Target target);

    /**
     * Tablet and mobile each have separate load and preparing callbacks.
     */
    void onTabletViewLoad(Target target);

    void onMobileViewLoad(Target target);

    void onLoadMasterView(Target target);

    void onLoadDetailsView(Target target);

    void onPreparingTabletView();

    void onPreparingMobileView();
}
