package com.evvitor.sqliteexplorer.model

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract

import java.io.File

/**
 * Turns the uri that the file picker hands back into a path that SQLiteDatabase can open; null when
 * it can't be resolved.
 */
object FilePath {

    fun getPath(context: Context, uri: Uri): String? = try {
        when {
            uri.scheme == "file" -> uri.path
            uri.authority == "com.android.externalstorage.documents" -> {
                // The document id is "primary:relative/path".
                val (volume, relativePath) = DocumentsContract.getDocumentId(uri).split(":", limit = 2)
                if (volume == "primary") File(Environment.getExternalStorageDirectory(), relativePath).path else null
            }
            uri.scheme == "content" ->
                context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                }
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}
