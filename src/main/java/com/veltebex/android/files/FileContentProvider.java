/*
 * Content provider that only serves files for reading. getType returns the URI's query string as
 * the MIME type, or an empty string when the URI has no query. delete, insert, query and update
 * all throw UnsupportedOperationException.
 */
package com.veltebex.android.files;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class FileContentProvider extends ContentProvider {

	public static final int PATH_OFFSET = 59;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		String type = uri.getQuery();
		if (type == null) {
			type = "";
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the exact mode "r" is accepted; "rw" or "w" fail with FileNotFoundException.
		if (!"r".equals(mode)) {
			throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
		}
		// The path is whatever follows the first PATH_OFFSET (59) characters of the whole URI
		// string. A URI of exactly 59 characters gives an empty path, and a shorter one makes
		// substring throw.
		String path = uri.toString().substring(PATH_OFFSET);
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
