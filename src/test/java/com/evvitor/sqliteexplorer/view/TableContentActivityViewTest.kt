/*
 * Starts the table screen under Robolectric with an intent carrying dbPath, tableName and
 * selectedColumns, as the main screen sends them. It reads the grid back as rows of cell texts
 * whose first row is the header. The open helper builds notes.db once per test folder, so a second
 * open in the same test reuses it. The tests cover paging by ten, the page-size buttons, the
 * bounds of Prev and Next, an empty column list, an empty table and quoted names.
 */
package com.evvitor.sqliteexplorer.view

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.evvitor.sqliteexplorer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TableContentActivityViewTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** Table notes: 25 rows of id, name and a longer text; the text of row 3 is NULL. Table empty: no rows. */
    private fun open(vararg columns: String, table: String = "notes"): TableContentActivityView {
        val path = File(folder.root, "notes.db").path
        // The temporary folder is new for each test, so the file exists only on a second open
        // within one test, which then skips creation.
        if (!File(path).exists()) SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            execSQL("create table notes (id integer, name text, text text)")
            execSQL("create table empty (id integer)")
            execSQL("create table \"my table\" (\"first name\" text, \"order\" integer)")
            execSQL("insert into \"my table\" values ('Ann', 1)")
            for (i in 1..25)
                // Row 3 gets a NULL text, which the screen is expected to show as an empty cell,
                // as values builds it.
                execSQL("insert into notes values (?, ?, ?)", arrayOf(i, "n$i", if (i == 3) null else "a longer text, number $i"))
            close()
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), TableContentActivityView::class.java)
            .putExtra("dbPath", path)
            .putExtra("tableName", table)
            .putStringArrayListExtra("selectedColumns", arrayListOf(*columns))
        return Robolectric.buildActivity(TableContentActivityView::class.java, intent).setup().get()
    }

    /**
     * Each row's cells are the TextViews inside rowLinear; row 0 is the header.
     */
    private fun TableContentActivityView.rows() = rowsOf(findViewById(R.id.recyclerTable)).map { row ->
        val cells = row.findViewById<LinearLayout>(R.id.rowLinear)
        (0 until cells.childCount).map { cells.getChildAt(it) as TextView }
    }

    private fun TableContentActivityView.texts() = rows().map { row -> row.map { it.text.toString() } }

    private fun TableContentActivityView.page() = findViewById<TextView>(R.id.txtPageNumber).text.toString()

    private fun TableContentActivityView.click(id: Int) = findViewById<Button>(id).performClick()

    private fun values(range: IntRange) = range.map { listOf("$it", if (it == 3) "" else "a longer text, number $it") }

    @Test
    fun chosenColumnsAreShownByPage() {
        val activity = open("id", "text")
        assertEquals("notes", activity.findViewById<TextView>(R.id.txtTitle).text.toString())
        // 25 rows at ten per page give 3 pages, and page 1 shows rows 1 to 10 under the header.
        assertEquals("1 of 3", activity.page())
        assertEquals(listOf(listOf("id", "text")) + values(1..10), activity.texts())

        val header = activity.rows()[0]
        assertTrue(header.all { it.typeface == Typeface.DEFAULT_BOLD })
        assertNotEquals(Typeface.DEFAULT_BOLD, activity.rows()[1][0].typeface)
        // The text column, with longer values, is expected to be laid out wider than id.
        assertTrue(header[1].layoutParams.width > header[0].layoutParams.width)
    }

    @Test
    fun noColumnShowsTheTitleAlone() {
        val activity = open()
        assertEquals("notes", activity.findViewById<TextView>(R.id.txtTitle).text.toString())
        // Next changes nothing: with no columns there is no header, no row and an empty page
        // label.
        activity.click(R.id.btnNext)
        assertEquals(listOf<List<String>>(), activity.texts())
        assertEquals("", activity.page())
    }

    @Test
    fun nextAndPrevStayWithinThePages() {
        val activity = open("id", "text")
        // Prev on page 1 stays on 1. Of the three Next clicks only two move, stopping at page 3,
        // which holds the last five rows.
        activity.click(R.id.btnPrev)
        assertEquals("1 of 3", activity.page())
        activity.click(R.id.btnNext)
        assertEquals("2 of 3", activity.page())
        assertEquals(values(11..20), activity.texts().drop(1))
        activity.click(R.id.btnNext)
        activity.click(R.id.btnNext)
        assertEquals("3 of 3", activity.page())
        assertEquals(values(21..25), activity.texts().drop(1))
    }

    @Test
    fun pageSizeKeepsThePageClampedToTheNewCount() {
        val activity = open("id", "text")
        activity.click(R.id.btnNext)
        // From page 2, 1000 per page leaves one page, so the current page is clamped down to 1.
        activity.click(R.id.btn1000)
        assertEquals("1 of 1", activity.page())
        activity.click(R.id.btn10)
        activity.click(R.id.btnNext)
        activity.click(R.id.btnNext)
        // Back at 10 per page and moved to page 3, 50 per page again leaves one page, which holds
        // all 25 rows.
        activity.click(R.id.btn50)
        assertEquals("1 of 1", activity.page())
        assertEquals(listOf(listOf("id", "text")) + values(1..25), activity.texts())

        // A table with no rows reports page 0 of 0.
        assertEquals("0 of 0", open("id", table = "empty").page())
    }

    @Test
    fun namesWithSpacesAndKeywordsAreRead() {
        // Columns come back in the order requested, order before first name, not in table order.
        val activity = open("order", "first name", table = "my table")
        assertEquals("1 of 1", activity.page())
        assertEquals(listOf(listOf("order", "first name"), listOf("1", "Ann")), activity.texts())
    }
}
