package com.wt.smallprint.host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * Stand-in for Android's media store (MediaStore.Files, authority "media"), which Robolectric does
 * not have: every file on the external storage is a row, less its Android folder of app data, which
 * the media store leaves out too. Each query indexes the folder afresh into SQLite and runs the
 * caller's own selection and order on it. Tests and the start register it with
 * Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY).
 */
class FolderMediaProvider : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor {
        val root = Environment.getExternalStorageDirectory()
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER)")
        root.walkTopDown().onEnter { it != File(root, "Android") }.filter { it.isFile }.forEach {
            db.insert("files", null, ContentValues().apply {
                put("_data", it.path)
                put("_size", it.length())
                put("date_added", it.lastModified() / 1000)
                put("date_modified", it.lastModified() / 1000)
            })
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder)
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("read only")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException("read only")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("read only")
}
