/*
 * Exposes files that sit directly in the app cache directory to other apps as read-only content
 * URIs. onCreate registers one pattern under AUTHORITY. openFile accepts only URIs that match it,
 * maps the last path segment to a cache file, checks that the canonical path stays inside the
 * cache directory, then opens the file. The other provider operations do nothing.
 */
package com.brimemex.utility.utils.io;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the application's cache directory, e.g. as mail attachments.
 */
public class CachedFileProvider extends ContentProvider
{
	private UriMatcher uriMatcher;
	/**
	 * URIs are matched only under this authority, so any content URI handed to other apps must use
	 * it.
	 */
	public static final String AUTHORITY = "com.obvetix.esc.catchme.hcp.mailattacher.provider";

	@Override
	public boolean onCreate()
	{
		this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// should be able to process any cached file name
		this.uriMatcher.addURI(AUTHORITY, "*", 1);
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		Log.v("Cached - openFile", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());

		// only the cached files are supported
		switch (this.uriMatcher.match(uri))
		{
			case 1: break;
			default: // else throw
				Log.v("Cached - openFile", "Unsupported uri: '" + uri + "'.");
				throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}

		File cacheDir = getContext().getCacheDir();
		// The last path segment arrives decoded, so it may hold '..' and point outside the cache
		// directory; the canonical-path check below rejects such names.
		String fileLocation = cacheDir + File.separator + uri.getLastPathSegment();
		File file = new File(fileLocation);
		String basePath;
		String targetPath;
		try
		{
			basePath = cacheDir.getCanonicalPath();
			targetPath = file.getCanonicalPath();
		}
		catch (IOException e)
		{
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
		// The added separator keeps a sibling such as cache2/x from passing as a prefix of cache,
		// and also rejects the cache directory itself.
		if (!targetPath.startsWith(basePath + File.separator))
		{
			Log.v("Cached - openFile", "Unsupported uri: '" + uri + "'.");
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}
		// The mode argument is ignored, so the file is always opened read-only; a missing file
		// throws FileNotFoundException.
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		return pfd;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
