/*
 * Main screen that asks for storage write permission at startup, lets the user pick any file
 * through the system content picker, resolves the result to a filesystem path and passes it to the
 * presenter to save and open. The presenter calls back through showTablesDialog and
 * showColumnsDialog, whose list dialogs route user choices back into the presenter: a tapped table
 * goes to openTable, and confirmed columns go to showSelectedColumns. The lateinit presenter is
 * created in onCreate, before the button listener is set.
 */
package com.evvitor.sqliteexplorer.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.evvitor.sqliteexplorer.R
import com.evvitor.sqliteexplorer.model.FilePath
import com.evvitor.sqliteexplorer.presenter.MainActivityPresenter

import java.io.File

class MainActivityView : AppCompatActivity(), MainActivityPresenter.Interface {

    private lateinit var presenter: MainActivityPresenter
    /**
     * Holds the single permission that is both checked through the presenter and requested in
     * onCreate.
     */
    private val permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    } else TODO("VERSION.SDK_INT < JELLY_BEAN")

    override fun showTablesDialog(tablesFromDB: ArrayList<String>, dbName: String) {
        // Only item taps matter in the tables dialog: the tapped table name is handed straight to
        // presenter.openTable.
        DialogShowArraylist(this, tablesFromDB, R.layout.tables_list_item, "tables", object:
            DialogShowArraylist.ItemClickListener {
            override fun onBtnOkClick(selectedItems: java.util.ArrayList<String>) { TODO("not implemented") }
            override fun onItemClick(item: String, tag: String) {
                presenter.openTable(item)
            }
        }).also {
            // The first title shows the database name and the second shows the prompt.
            it.setTitle1(dbName)
            it.setTitle2("Select table")
            it.show()
        }
    }

    override fun showColumnsDialog(columnsFromTable: ArrayList<String>, tableName: String) {
        // In the columns dialog, choices are confirmed through the OK callback, and the whole
        // selected list is forwarded to presenter.showSelectedColumns.
        DialogShowArraylist(this, columnsFromTable, R.layout.columns_list_item, "columns", object:
                DialogShowArraylist.ItemClickListener {
            override fun onItemClick(item: String, tag: String) {
                TODO("not implemented")
            }
            override fun onBtnOkClick(selectedItems: java.util.ArrayList<String>) {
                presenter.showSelectedColumns(selectedItems)
            }
        }).also {
            it.setTitle1(tableName)
            it.setTitle2("Select columns to show")
            it.setBtnLeft("Select all")
            it.setBtnRight("Reset all")
            it.setBtnBottom("Show")
            it.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The activity is passed for both constructor arguments.
        presenter = MainActivityPresenter(this, this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!presenter.hasPermissions(this, permissions)) {
                // The request code 23 is not checked anywhere in this class.
                ActivityCompat.requestPermissions(this, permissions, 23)
            }
        }

        findViewById<Button>(R.id.btnOpen).setOnClickListener{
            getFile()
        }
    }


    ///////////////  OPEN FILE from local device  ////////////////////////////

    private fun getFile () {
        Intent(Intent.ACTION_GET_CONTENT).also {
            it.type = "*/*"
            startActivityForResult(it, 3123)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request 3123 is handled. A cancelled pick or any other
        // request just falls through to super.
        if ( (requestCode == 3123) && (resultCode == AppCompatActivity.RESULT_OK) ) {
            data?.let {
                val fileUri = it.data!!
                // A null path means the URI could not be turned into a file path, so a toast is
                // shown instead of opening anything.
                val dbPath = FilePath.getPath(this, fileUri)
                if (dbPath != null) {
                    // The path is saved before the database is opened.
                    presenter.saveLastDB(dbPath)
                    // The shown name is the file name of the resolved dbPath.
                    val dbName = File(dbPath).name
                    presenter.openDB(dbPath, dbName)
                } else Toast.makeText(this, "Error reading this file...", Toast.LENGTH_LONG).show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }



}
