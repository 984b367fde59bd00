/*
 * Stores a TOC fragment's mode in history storage. getDbValues adds one name/value row under the
 * key "tocType" to the rows the base class produces. The Cursor constructor reads the rows back
 * through init, taking column 2 as the mode wherever column 1 holds that key.
 */
package com.obvetix.catchme.catchme_common.toc;

import android.content.ContentValues;
import android.database.Cursor;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.history.RequiresDataNode;

import java.util.ArrayList;

@RequiresDataNode(TocHistoryData.class)
public class TocHistoryData extends HistoryDataObject{
    private static final String TOC_TYPE="tocType";

    int tocType;
    public TocHistoryData(int tocType){
        // Used when saving: the base class gets nulls and only tocType is kept.
        super(null, null);
        this.tocType=tocType;
    }

    public TocHistoryData(Cursor cursor){
        super(cursor);
    }

    @Override
    protected void init(Cursor cursor) {
        super.init(cursor);
        // Every row is scanned and rows with other names are ignored; if no row matches, tocType
        // stays 0.
        if(cursor.moveToFirst()){
            do{
                String var=cursor.getString(1);
                switch (var){
                    case TOC_TYPE:
                        tocType=cursor.getInt(2);
                        break;
                }
            }while(cursor.moveToNext());
        }
    }

    @Override
    public ArrayList<ContentValues> getDbValues(String pieceId) {
        ArrayList<ContentValues> contentValues=super.getDbValues(pieceId);
        contentValues.add(HistoryPiece.prepareDbValue(pieceId, TOC_TYPE,tocType));
        return contentValues;
    }
}
