/*
 * Shows the rows of one table, page by page. onCreate reads the database path, table name and
 * chosen columns from the launching intent's extras and builds the presenter. If at least one
 * column was chosen, it asks for the first page and wires the page-size and prev/next buttons to
 * the presenter. The presenter answers through showItems, which rebuilds the list adapter and the
 * page label.
 */
package com.evvitor.sqliteexplorer.view

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvitor.sqliteexplorer.R
import com.evvitor.sqliteexplorer.adapters.RecyclerTable
import com.evvitor.sqliteexplorer.presenter.TableContentActivityPresenter

class TableContentActivityView : AppCompatActivity(), TableContentActivityPresenter.Interface{

    private lateinit var presenter: TableContentActivityPresenter
    private var dbPath: String = ""
    private var tableName: String = ""
    /**
     * Set in onCreate from the extras and read again in showItems.
     */
    private lateinit var selectedColumns: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_table_content)

        // The extras bundle must be present. The "" default applies only when a key is absent.
        dbPath = intent.extras!!.getString("dbPath", "")
        tableName = intent.extras!!.getString("tableName", "")
        // The "selectedColumns" list must be present in the extras.
        selectedColumns = intent.extras!!.getStringArrayList("selectedColumns")!!
        findViewById<TextView>(R.id.txtTitle).text = tableName

        presenter = TableContentActivityPresenter(this, dbPath, tableName, selectedColumns, this)

        // With an empty selection, no data is requested and the buttons get no listeners.
        if (selectedColumns.size > 0) {
            presenter.getTableItemsArray()
            findViewById<Button>(R.id.btn10).setOnClickListener { presenter.btn10() }
            findViewById<Button>(R.id.btn50).setOnClickListener { presenter.btn50() }
            findViewById<Button>(R.id.btn1000).setOnClickListener { presenter.btn1000() }
            findViewById<Button>(R.id.btnPrev).setOnClickListener { presenter.btnPrev() }
            findViewById<Button>(R.id.btnNext).setOnClickListener { presenter.btnNext() }
        }
    }



    override fun showItems(
        items: ArrayList<ArrayList<String>>,
        columnWidthArray: ArrayList<Int>,
        pagesCount: Int,
        pageNumber: Int
    ) {
        // The layout manager is replaced on every page update.
        findViewById<RecyclerView>(R.id.recyclerTable).also {
            it.layoutManager = LinearLayoutManager(this)
            it.isNestedScrollingEnabled = true
        }
        if (selectedColumns.size > 0) {
            findViewById<RecyclerView>(R.id.recyclerTable).apply {
                // A new adapter is built for each page, replacing the previous one. It uses the
                // column widths supplied by the presenter.
                adapter = RecyclerTable(this@TableContentActivityView, items, columnWidthArray, object : RecyclerTable.OnItemClick{
                    override fun itemSelected(item: ArrayList<String>) {
                        // Row selection has no action
                    }
                })
            }
        }

        // For example, pageNumber 2 and pagesCount 5 give "2 of 5", shown exactly as the presenter
        // passes them.
        val txt = "$pageNumber of $pagesCount"
        findViewById<TextView>(R.id.txtPageNumber).text = txt


    }



}
