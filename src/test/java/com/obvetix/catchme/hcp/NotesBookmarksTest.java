/*
 * Drives guideline pages by loading view targets directly on the main activity, with no server.
 * The note test goes from a page to its note field, on to the notes list, back to the page through
 * the list, and then to deletion. The bookmark test goes from a page to its bookmark icon, on to
 * the bookmarks list, and back. Launch.settle runs after each load or click so the next lookup
 * sees the new screen.
 */
package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brimemex.utility.utils.viewBehavior.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Notes and bookmarks on guideline pages. */
@RunWith(RobolectricTestRunner.class)
public class NotesBookmarksTest {

    /** A note written on a page shows in the notes list, reopens its page, is edited there and deleted from the list. */
    @Test
    public void writeListEditReopenAndDeleteANote() {
        MainActivity a = Launch.start(false);
        // Page 2.1 is the one listed below as Stroke risk, under Stroke prevention.
        a.onViewLoad(new Target("CONTENT_VIEW", "2.1"));
        Launch.settle();
        Fixtures.clickNav(a, 1, R.id.imgNotes);
        writeNote(a, "Repeat the score yearly");
        a.onViewLoad(new Target("NOTE_VIEW", ""));
        Launch.settle();
        assertEquals(Arrays.asList("Stroke risk"), Fixtures.rowTexts(a, R.id.listNoteBookmark, R.id.textBookmarkLabel));
        assertEquals(Arrays.asList("Repeat the score yearly"), Fixtures.rowTexts(a, R.id.listNoteBookmark, R.id.textNoteText));

        ((RecyclerView) a.findViewById(R.id.listNoteBookmark)).getChildAt(0).performClick();
        Launch.settle();
        // Clicking the note row reopened its own page, with the saved text loaded into the note
        // field.
        assertEquals("Stroke prevention > Stroke risk", Fixtures.navLabels(a));
        assertEquals("Repeat the score yearly", ((TextView) a.findViewById(R.id.edittextNotes)).getText().toString());
        // Saving again on the same page replaces the note: the list below still has a single row,
        // now holding the new text.
        writeNote(a, "Repeat the score when anything changes");
        a.onViewLoad(new Target("NOTE_VIEW", ""));
        Launch.settle();
        assertEquals(Arrays.asList("Repeat the score when anything changes"), Fixtures.rowTexts(a, R.id.listNoteBookmark, R.id.textNoteText));

        // The header operation is clicked before the delete icon of the first row is used.
        Fixtures.clickHeader(a, "OPE_EDIT_DONE");
        ((RecyclerView) a.findViewById(R.id.listNoteBookmark)).getChildAt(0).findViewById(R.id.imgDeleteNote).performClick();
        Launch.settle();
        // With its only note gone, the list shows its empty view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgEmptyView).getVisibility());
        a.onViewLoad(new Target("CONTENT_VIEW", "2.1"));
        Launch.settle();
        Fixtures.clickNav(a, 1, R.id.imgNotes);
        // The reopened page has an empty field, so the note was removed from storage and not only
        // from the list.
        assertEquals("", ((TextView) a.findViewById(R.id.edittextNotes)).getText().toString());
    }

    /**
     * Types into the note field and presses save, then settles so the save has taken effect before
     * the caller goes on.
     */
    private static void writeNote(MainActivity a, String text) {
        ((TextView) a.findViewById(R.id.edittextNotes)).setText(text);
        a.findViewById(R.id.btnSaveNote).performClick();
        Launch.settle();
    }

    /** A bookmark set on a page shows in the bookmarks list and reopens the page. */
    @Test
    public void setListAndReopenABookmark() {
        MainActivity a = Launch.start(false);
        // Page 2.2 is the one listed below as Bleeding risk.
        a.onViewLoad(new Target("CONTENT_VIEW", "2.2"));
        Launch.settle();
        Fixtures.clickNav(a, 1, R.id.imgBookmark);
        a.onViewLoad(new Target("BOOKMARK_VIEW", ""));
        Launch.settle();
        assertEquals(Arrays.asList("Bleeding risk"), Fixtures.rowTexts(a, R.id.listNoteBookmark, R.id.textBookmarkLabel));
        ((RecyclerView) a.findViewById(R.id.listNoteBookmark)).getChildAt(0).performClick();
        Launch.settle();
        // A bookmark row reopens the content view itself, with the breadcrumb of that page.
        assertEquals("CONTENT_VIEW", StartTest.shown(a, R.id.layoutMasterViewContainer).getTag());
        assertEquals("Stroke prevention > Bleeding risk", Fixtures.navLabels(a));
    }
}
