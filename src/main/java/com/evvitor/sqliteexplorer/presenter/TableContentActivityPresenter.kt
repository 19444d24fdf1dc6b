/*
 * Shows one page of a table's selected columns and sizes each column from its longest value. Every
 * button handler changes the page size or page number and reruns getTableItemsArray. That goes
 * through readDB and then getColumnWidthArray, which hands rows, widths and page counts to the
 * view. The header row of column names is inserted at index 0 after that, into the same items list
 * the view was given. items, longestColumnValues and the paging fields persist between calls.
 */
package com.evvitor.sqliteexplorer.presenter

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.text.TextPaint
import kotlin.math.ceil
import kotlin.math.roundToInt

class TableContentActivityPresenter(  private val context:Context,
                                      private val dbPath:String,
                                      private val tableName:String,
                                      private val selectedColumns:ArrayList<String>,
                                      private val view:Interface)
{
    private var db: SQLiteDatabase? = null
    private var itemsOverall: Int = 0

    private var items = ArrayList<ArrayList<String>>()
    private var item = ArrayList<String>()
    private var longestColumnValues = ArrayList<String>()
    private var columnWidthArray = ArrayList<Int>()

    private var rowsShow = 10
    private var pageNumber = 1
    private var pagesCount = 1

    interface Interface{
        fun showItems(items: ArrayList<ArrayList<String>>, columnWidthArray: ArrayList<Int>,
                      pagesCount: Int, pageNumber:Int)
    }

    fun getTableItemsArray() {
        readDB()

        item = ArrayList()

        for(columnName in selectedColumns)
            item.add(columnName)

        items.add(0, item)
    }

    /**
     * Changing the page size keeps pageNumber and lets readDB clamp it: on page 5 of a 120-row
     * table, switching to 50 rows gives 3 pages, so page 3 is shown.
     */
    fun btn10(){
        rowsShow = 10
        getTableItemsArray()
    }
    fun btn50(){
        rowsShow = 50
        getTableItemsArray()
    }
    fun btn1000(){
        rowsShow = 1000
        getTableItemsArray()
    }
    /**
     * Keeps pageNumber within 1 to pagesCount, and presses past either end do nothing.
     */
    fun btnPrev(){
        if (pageNumber>1) {
            pageNumber--
            getTableItemsArray()
        }
    }
    fun btnNext(){
        if (pageNumber<pagesCount) {
            pageNumber++
            getTableItemsArray()
        }
    }

    /**
     * Width in pixels is density times measured text width, times 1.2 for values over four
     * characters and times 2 otherwise. Text measuring 40 at density 2 gives 96, or 160 if its
     * length is four or less.
     */
    private fun getColumnWidthArray(){
        columnWidthArray = ArrayList()
        for (longest in longestColumnValues){
            val nameSizePaint =  TextPaint()
            nameSizePaint.textSize = 14f             //some default size
            val txtBounds = nameSizePaint.measureText(longest)

            val scale: Float = context.resources.displayMetrics.density
            columnWidthArray.add(if (longest.length > 4) (scale*txtBounds * 1.2).roundToInt() else (scale*txtBounds*2).roundToInt())
        }
        view.showItems(items, columnWidthArray, pagesCount, pageNumber)
    }


    private fun readDB() {
        items.clear()

        // longestColumnValues is appended to on every call and never cleared, so only its first
        // entries line up with the cursor columns.
        for (columnName in selectedColumns) {
            longestColumnValues.add(columnName)
        }

        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)
        val quotedTable = quotedName(tableName)
        itemsOverall = DatabaseUtils.queryNumEntries(db!!, quotedTable).toInt()
        // Rounds up, so 23 rows at 10 per page make 3 pages. An empty table gives 0 pages, and the
        // next line then sets pageNumber to 0.
        pagesCount = ceil (itemsOverall.toFloat()/rowsShow).toInt()
        if (pageNumber > pagesCount) pageNumber = pagesCount

        // Turns the list into "a", "b", "c" for the select clause.
        val intoString: String = selectedColumns.joinToString { quotedName(it) }

        // The offset skips earlier pages: page 3 at 10 rows starts after row 20.
        val cursor: Cursor? =
            db?.
                rawQuery(
                    "select " + intoString +
                    " from " + quotedTable + " limit " + rowsShow + " offset " + rowsShow*(pageNumber-1), null
            )
        if (cursor!!.moveToFirst()) {
            do {
                item = ArrayList()
                for (i in 0 until cursor.columnCount) {
                    // NULL values become empty strings, both for display and for the width
                    // comparison.
                    val str = cursor.getString(i) ?: ""
                    item.add(str)
                    // Index i lines up because the cursor's columns come in selectedColumns order.
                    if (str.length > longestColumnValues[i].length) longestColumnValues[i] = str
                }
                items.add(item)
            } while (cursor.moveToNext())
        }
        cursor.close()
        // The handle is opened afresh on every read and closed here.
        db?.close()
        getColumnWidthArray()
    }
}

/** Quotes an SQLite name, so spaces, punctuation and keywords in it stay part of the name. */
fun quotedName(name: String) = "\"" + name.replace("\"", "\"\"") + "\""
