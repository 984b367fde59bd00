/*
 * Keeps bookmarks and notes in one SQLite file with two tables, and each row is keyed by page and
 * guideline id. One lazily created shared helper writes rows, checks whether a page is bookmarked
 * or noted, fetches note text and deletes rows. The list queries split rows by the interactive
 * flag. Each row is then enriched with a display name and a number from a map that the caller
 * supplies, producing the BookmarkProfile and NotesProfile objects that the list adapters show.
 * Most read methods close the database before they return.
 */
package com.obvetix.catchme.catchme_common.notes_bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimemex.utility.R;
import com.brimemex.utility.utils.toclib.Node;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveToolProfile;

import java.util.ArrayList;
import java.util.HashMap;

public class NotesBookmarksDbHandler extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this version with the one stored in the file to decide whether
     * onUpgrade runs.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String HTML_PAGE = "HTML_PAGE";
    private static final String GUIDELINE_ID = "GUIDELINE_ID";
    private static final String NOTE_TEXT = "NOTE_TEXT";
    private static final String LANGUAGE = "LANGUAGE";
    private static final String IS_INTERACTIVE = "IS_INTERACTIVE";
    private static final String TIME_STAMP = "TIME_STAMP";

    private static final String DATABASE_NAME = "notesBookmarks.db";
    private static final String BOOKMARK_TABLE_NAME = "bookmarkTable";
    private static final String NOTES_TABLE_NAME = "notesTable";

    /**
     * HTML_PAGE is the primary key, so a page holds at most one note, even across different
     * guideline ids.
     */
    private static final String notesTableCommand = "Create Table " + NOTES_TABLE_NAME +
            "(" + HTML_PAGE + " text primary key," +
            GUIDELINE_ID + " text," +
            NOTE_TEXT + " text," +
            LANGUAGE + " text," +
            IS_INTERACTIVE + " text," +
            TIME_STAMP + " text" + ")"
            ;
    /**
     * The bookmark table has the same layout without the note column, and it is also keyed by page
     * alone.
     */
    private static final String bookmarkTableCommand = "Create Table " + BOOKMARK_TABLE_NAME
            + "(" + HTML_PAGE + " text primary key," +
            GUIDELINE_ID + " text," +
            LANGUAGE + " text," +
            IS_INTERACTIVE + " text," +
            TIME_STAMP + " text" + ")";

    /** Selection matching one page of one guideline; bound with page and guideline id. */
    private static final String PAGE_SELECTION = HTML_PAGE + "=? and " + GUIDELINE_ID + "=?";

    /**
     * This single shared helper is created on the first getInstance call. Later calls ignore the
     * context they pass.
     */
    public static NotesBookmarksDbHandler instance;

    private Context context;
    /**
     * The helper keeps this context only to read the current language string when it writes rows.
     */
    private NotesBookmarksDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static NotesBookmarksDbHandler getInstance(Context context) {
        if (instance == null)
            instance = new NotesBookmarksDbHandler(context);
        return instance;
    }

    /**
     * Clears the static field. Callers that already hold the old helper keep using it.
     */
    public void clear() {
        instance = null;
    }


    /**
     * This runs once, when the database file is first created, and it creates both tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(bookmarkTableCommand);
        db.execSQL(notesTableCommand);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The interactive flag is stored as 1 or 0. The list queries filter on that flag to tell tool
     * rows from content rows.
     */
    public void makeBookmark(String htmlPage, String guidelineId, boolean isInteractive) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(HTML_PAGE, htmlPage);
        cv.put(GUIDELINE_ID, guidelineId);
        // The language comes from the utility library's string resource at the time of writing.
        cv.put(LANGUAGE, context.getResources().getString(R.string.currentLanguage));
        cv.put(IS_INTERACTIVE, isInteractive ? 1:0);
        cv.put(TIME_STAMP, "datetime('now')");

        // SQLiteDatabase.insert returns -1 instead of throwing when the page already exists, so a
        // second bookmark for the same page leaves the first row in place.
        db.insert(BOOKMARK_TABLE_NAME, null, cv);
    }

    /**
     * Returns true when at least one row matched both page and guideline id. With a null argument,
     * String.valueOf gives the text "null", which matches only a row that stores that text.
     */
    public boolean deleteBookmark(String htmlPage, String guidelineId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.delete(BOOKMARK_TABLE_NAME, PAGE_SELECTION,
                new String[]{String.valueOf(htmlPage), String.valueOf(guidelineId)}) > 0;
    }

    /**
     * A count(*) query always yields one row, so moveToFirst succeeds. For example, a count of 1
     * gives true and a count of 0 gives false.
     */
    public boolean isBookmarked(String htmlPage, String guidelineId) {
        boolean isBookmarked = false;
        /** Opening the database */
        SQLiteDatabase db = this.getReadableDatabase();

        /** Executing query and fetching the bookmark count */
        Cursor bookmarkCursor = db.query(BOOKMARK_TABLE_NAME, new String[]{"count(*)"}, PAGE_SELECTION,
                new String[]{String.valueOf(htmlPage), String.valueOf(guidelineId)}, null, null, null);

        if (bookmarkCursor.moveToFirst()) {
            if (bookmarkCursor.getInt(0) > 0) {
                isBookmarked = true;
            }
        }
        bookmarkCursor.close();
        db.close();
        return isBookmarked;
    }

    /**
     * This check works the same way as isBookmarked, but it counts rows in the notes table.
     */
    public boolean isNoted(String htmlPage, String guidelineId) {
        boolean isNoted = false;
        /** Opening the database */
        SQLiteDatabase db = this.getReadableDatabase();

        /** Executing query and fetching the note count */
        Cursor noteCursor = db.query(NOTES_TABLE_NAME, new String[]{"count(*)"}, PAGE_SELECTION,
                new String[]{String.valueOf(htmlPage), String.valueOf(guidelineId)}, null, null, null);

        if (noteCursor.moveToFirst()) {
            if (noteCursor.getInt(0) > 0) {
                isNoted = true;
            }
        }
        noteCursor.close();
        db.close();
        return isNoted;
    }

    /**
     * As with bookmarks, a note for a page that already has one is not inserted, because insert
     * returns -1 on the key conflict.
     */
    public void makeNotes( String htmlPage, String guidelineId, String noteText, boolean isInteractive) {

        /** Opening the database */
        SQLiteDatabase db = this.getWritableDatabase();

        /** Adding entry into database */
        ContentValues cv = new ContentValues();
        cv.put(HTML_PAGE, htmlPage);
        cv.put(GUIDELINE_ID, guidelineId);
        cv.put(LANGUAGE, context.getResources().getString(R.string.currentLanguage));
        cv.put(TIME_STAMP, "datetime('now')");
        cv.put(IS_INTERACTIVE, isInteractive ? 1:0);
        cv.put(NOTE_TEXT, noteText);

        db.insert(NOTES_TABLE_NAME, null, cv);
        db.close();


    }

    /**
     * Returns null when no note matches the page and guideline id.
     */
    public String getNoteText( String htmlPage, String guidelineId) {
        String noteText = null;

        /** Opening the database */
        SQLiteDatabase db = this.getReadableDatabase();

        /** Executing query and fetching note text */
        Cursor noteCursor = db.query(NOTES_TABLE_NAME, new String[]{NOTE_TEXT}, PAGE_SELECTION,
                new String[]{String.valueOf(htmlPage), String.valueOf(guidelineId)}, null, null, null);

        if (noteCursor.moveToFirst()) {
            noteText = noteCursor.getString(0);
        }
        noteCursor.close();
        db.close();
        return noteText;
    }

    /**
     * Returns true only when a note row matching both keys was removed.
     */
    public boolean deleteNote(String htmlPage, String guidelineId) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.delete(NOTES_TABLE_NAME, PAGE_SELECTION,
                new String[]{String.valueOf(htmlPage), String.valueOf(guidelineId)}) > 0;
    }

    /**
     * Selects only rows whose interactive flag is 0. Every bookmarked page must be a key in
     * contentList, because the node found there is used directly.
     */
    public ArrayList<BookmarkProfile> getAllContentBookmarks(HashMap<String, Node> contentList) {
        ArrayList<BookmarkProfile> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(BOOKMARK_TABLE_NAME, new String[]{HTML_PAGE, GUIDELINE_ID},
                IS_INTERACTIVE+"=0", null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                // BookmarkProfile.init reads columns 0 and 1, which is why the query selects
                // HTML_PAGE and then GUIDELINE_ID in that order.
                BookmarkProfile profile = BookmarkProfile.init(cursor);
                Node node = contentList.get(profile.htmlPage);
                profile.nameTree = node.getNameTree();
                profile.numTree = node.getNumTree();
                list.add(profile);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Selects rows whose interactive flag is 1. Each row takes its name and number from the tool
     * profile found under its page.
     */
    public ArrayList<BookmarkProfile> getAllToolBookmarks(HashMap<String, InteractiveToolProfile> toolMap) {
        ArrayList<BookmarkProfile> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(BOOKMARK_TABLE_NAME, new String[]{HTML_PAGE, GUIDELINE_ID},
                IS_INTERACTIVE+"=1", null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                BookmarkProfile profile = BookmarkProfile.init(cursor);
                InteractiveToolProfile toolProfile = toolMap.get(profile.htmlPage);
                // tools missing from the map are skipped
                if (toolProfile != null) {
                    profile.nameTree = toolProfile.name;
                    // The tool's id is put in numTree, which BookmarkListAdapter does not use for
                    // tools; it opens them by page.
                    profile.numTree = toolProfile.id;
                    list.add(profile);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return list;
    }
    /**
     * Selects tool notes with the note text as the third column, which NotesProfile.init reads.
     * Pages with no tool profile are left out.
     */
    public ArrayList<NotesProfile> getAllToolNotes(HashMap<String, InteractiveToolProfile> toolMap) {
        ArrayList<NotesProfile> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(NOTES_TABLE_NAME, new String[]{HTML_PAGE, GUIDELINE_ID, NOTE_TEXT},
                IS_INTERACTIVE+"=1", null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                NotesProfile profile = NotesProfile.init(cursor);
                InteractiveToolProfile toolProfile = toolMap.get(profile.htmlPage);
                // tools missing from the map are skipped
                if (toolProfile != null) {
                    profile.nameTree = toolProfile.name;
                    profile.numTree = toolProfile.id;
                    list.add(profile);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return list;
    }


    /**
     * Selects notes whose interactive flag is 0. Every noted page must have a node in contentList
     * for its name and number.
     */
    public ArrayList<NotesProfile> getAllContentNotes(HashMap<String, Node> contentList) {
        ArrayList<NotesProfile> list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(NOTES_TABLE_NAME, new String[]{HTML_PAGE, GUIDELINE_ID, NOTE_TEXT},
                IS_INTERACTIVE+"=0", null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                NotesProfile profile = NotesProfile.init(cursor);
                Node node = contentList.get(profile.htmlPage);
                profile.nameTree = node.getNameTree();
                profile.numTree = node.getNumTree();
                list.add(profile);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return list;
    }

    /** Row holder used by the bookmark and note list queries. */
    public static class BookmarkProfile {
        /**
         * These indexes assume that the query's first two selected columns are the page and the
         * guideline id.
         */
        private static final int HTML_PAGE_INDEX = 0;
        private static final int GUIDELINE_INDEX = 1;
        public String htmlPage;
        public String guidelineId;
        public String nameTree;
        public String numTree;
        public BookmarkProfile(String htmlPage, String guidelineId) {
            this.htmlPage = htmlPage;
            this.guidelineId = guidelineId;
        }
        /**
         * This constructor is used when the display name and the number are already known, for
         * example when a row is built outside a query.
         */
        public BookmarkProfile(String htmlPage, String guidelineId, String nameTree, String numTree) {
            this(htmlPage, guidelineId);
            this.nameTree = nameTree;
            this.numTree = numTree;
        }

        public static BookmarkProfile init(Cursor cursor) {
            return new BookmarkProfile(cursor.getString(HTML_PAGE_INDEX), cursor.getString(GUIDELINE_INDEX));
        }
    }

    public static class NotesProfile extends BookmarkProfile {
        /**
         * The note text must be the third selected column, as in the two note list queries.
         */
        private static final int NOTE_INDEX = 2;
        public String noteText;

        public NotesProfile(String htmlPage, String guidelineId, String noteText) {
            super(htmlPage, guidelineId);
            this.noteText = noteText;
        }

        /**
         * Reads the two key columns through the base init, then adds the note text from column 2.
         */
        public static NotesProfile init(Cursor cursor) {
            BookmarkProfile profile = BookmarkProfile.init(cursor);
            return new NotesProfile(profile.htmlPage, profile.guidelineId, cursor.getString(NOTE_INDEX));
        }

    }
}
