/*
 * Maps a file path to a content Uri and back. uriFor keeps the file's path and swaps in the
 * content scheme and the package's ".bdpshare" authority, while openFile opens that same path
 * read-only. getType guesses the MIME type from the file name, and the other ContentProvider
 * operations return null or 0.
 */
package com.baidu.game.publish.base.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Serves a shared photo read-only as content://&lt;package&gt;.bdpshare/&lt;file path&gt;, since a file://
 * Uri may not leave the app on Android 7+. Not exported: only the app granted a Uri can read it.
 */
public class ShareFileProvider extends ContentProvider {

    static Uri uriFor(Context context, File file) {
        return Uri.fromFile(file).buildUpon().scheme("content").authority(context.getPackageName() + ".bdpshare").build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is not consulted; the descriptor is always opened read-only.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null when the file name's extension gives no guess.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
