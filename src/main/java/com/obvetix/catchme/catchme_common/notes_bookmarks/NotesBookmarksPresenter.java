/*
 * Deletes a single bookmark or note by chapter name and page index, and each method delegates to
 * the NotesBookmarksDbHandler instance obtained for the given context.
 */
package com.obvetix.catchme.catchme_common.notes_bookmarks;

import android.content.Context;

import com.brimemex.utility.utils.mvp.presenter.Presenter;

public class NotesBookmarksPresenter extends Presenter
{
    public void deleteBookmark(Context context, String chapterName, String pageIndex)
    {
        NotesBookmarksDbHandler.getInstance(context).deleteBookmark(chapterName, pageIndex);
    }

    public void deleteNote(Context context, String chapterName, String pageIndex)
    {
        NotesBookmarksDbHandler.getInstance(context).deleteNote(chapterName, pageIndex);
    }
}
