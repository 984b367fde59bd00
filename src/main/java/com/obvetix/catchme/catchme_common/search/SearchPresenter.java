/*
 * Filters search items by case-insensitive substring match of the query against each item's text,
 * keeping input order.
 */
package com.obvetix.catchme.catchme_common.search;

import android.os.Bundle;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

import java.util.ArrayList;

public class SearchPresenter extends Presenter{
    public SearchPresenter() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public ArrayList<SearchBehavior.GTSSearchItem> searchGlobalText(ArrayList<SearchBehavior.GTSSearchItem> gtsList, String query){
        ArrayList<SearchBehavior.GTSSearchItem> results = new ArrayList<>();
        for(SearchBehavior.GTSSearchItem item: gtsList){
            // Both sides are lowercased with the default locale; an empty query matches every
            // item, and a null text or query throws NullPointerException.
            if(item.text.toLowerCase().contains(query.toLowerCase())){
                // Results hold copies, not the original items
                results.add(new SearchBehavior.GTSSearchItem(item));
            }
        }
        return results;
    }
}
