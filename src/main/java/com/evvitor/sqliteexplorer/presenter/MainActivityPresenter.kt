/*
 * Opens an SQLite file read-only and passes its user tables, then a chosen table's columns, to the
 * view's two dialog callbacks. It then starts the table content screen with those choices. Calls
 * go openDB, openTable, showSelectedColumns: openTable reads the handle openDB stored, and
 * showSelectedColumns sends the dbPath and tableName the two earlier calls stored. saveLastDB
 * works apart from these, keeping recent paths in default shared preferences.
 */
package com.evvitor.sqliteexplorer.presenter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager
import com.evvitor.sqliteexplorer.view.TableContentActivityView

class MainActivityPresenter (private val context:Context, private val view:Interface){

    private var dbPath: String = ""
    private var tableName: String = ""
    private var db: SQLiteDatabase? = null

    interface Interface {
        fun showTablesDialog(tablesFromDB: ArrayList<String>, dbName: String)
        fun showColumnsDialog(columnsFromTable: ArrayList<String>, tableName: String)
    }

    /**
     * Stops at the first denied permission, and an empty array returns true. It checks against its
     * context argument, not the presenter's field.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }


    fun saveLastDB(dbPath: String){
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val set: MutableSet<String> = mutableSetOf()
        // Copies the stored set into a fresh LinkedHashSet, which is the set written back below.
        prefs.getStringSet( "dbSet",null)?.let {set.addAll(it)}

        if (!set.contains(dbPath)) {
            // The size is checked before adding, so the set stays at 11 entries: with 11 stored,
            // the first entry in the copy's iteration order is dropped before the new path goes
            // in.
            if (set.size > 10) {
                set.remove(set.elementAt(0))
            }
            set.add(dbPath)
        }

        prefs.edit().putStringSet( "dbSet", set).apply()
    }

    fun openDB(path: String, dbName:String) {
        val tablesFromDB = ArrayList<String>()
        dbPath = path
        try {
            db?.close()
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)
            // Table names sorted by name, leaving out SQLite's internal sqlite_ tables.
            val c: Cursor = db!!.rawQuery(
                "SELECT name FROM sqlite_master WHERE type ='table' AND \n" +
                        "    name NOT LIKE 'sqlite_%' ORDER BY name ASC", null)
            if (c.moveToFirst()) {
                do {
                    tablesFromDB.add(c.getString(c.getColumnIndex("name")))
                } while (c.moveToNext())
            }
            c.close()
            // A file with no user tables shows no dialog. Any failure while opening or querying
            // ends in a toast with the exception message.
            if (tablesFromDB.size > 0)
                view.showTablesDialog(tablesFromDB,dbName)
        } catch (e: Exception) {
            Toast.makeText(context, e.message!!, Toast.LENGTH_LONG).show()
        }
    }

    fun openTable(table: String) {
        tableName = table
        // Reads only the column names of an unfiltered query, and the cursor is closed without
        // stepping through any row.
        val c: Cursor = db!!.query(quotedName(table), null, null, null, null, null, null)
        val columnsFromTable = ArrayList<String>()
        columnsFromTable.addAll(c.columnNames)
        c.close()
        if (columnsFromTable.size > 0)
            view.showColumnsDialog(columnsFromTable, table)
    }
    fun showSelectedColumns(columns: ArrayList<String>){
        val intent = Intent(context, TableContentActivityView::class.java)
        intent.putExtra("dbPath", dbPath)
        intent.putExtra("tableName", tableName)
        intent.putStringArrayListExtra("selectedColumns", columns)
        context.startActivity(intent)
        Log.v("as", "$columns from $tableName in $dbPath")
    }
}
