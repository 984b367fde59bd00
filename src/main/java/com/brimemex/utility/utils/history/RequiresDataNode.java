/*
 * Names the HistoryDataObject subclass getDataNode builds for an annotated class; readable at
 * runtime and inherited.
 */
package com.brimemex.utility.utils.history;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresDataNode {
    Class<? extends HistoryDataObject> value();
}
