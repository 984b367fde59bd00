/*
 * Pairs a background view behavior with a label text behavior; ContentTocAdapter receives these
 * through TocBehavior.getTocListItemColorConfigs to style its rows.
 */
package com.obvetix.catchme.catchme_common.toc;

import com.brimemex.utility.utils.viewBehavior.TextViewBehavior;
import com.brimemex.utility.utils.viewBehavior.ViewBehavior;

public class TocListItemColorConfig {
    public ViewBehavior background;
    public TextViewBehavior labelBehavior;

    public TocListItemColorConfig(ViewBehavior background, TextViewBehavior labelBehavior){
        this.background=background;
        this.labelBehavior=labelBehavior;
    }
}
