/*
 * Contract for views that record themselves as a HistoryPiece.
 */
package com.brimemex.utility.utils.mvp.view;

import com.brimemex.utility.utils.history.HistoryPiece;

public interface SaveHistoryInterface {
    HistoryPiece saveHistory();
}
