package com.evvitor.sqliteexplorer.view

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.evvitor.sqliteexplorer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

private var providedPath = ""

/** Answers _data as the media provider does, for the content:// case of FilePath. */
class DataProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores the uri, projection and selection and always answers one row with one _data column,
     * which is the column FilePath reads with getString(0).
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(providedPath)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Lays a RecyclerView out tall enough for every row, and returns the rows. */
fun rowsOf(recycler: RecyclerView): List<View> {
    // A RecyclerView only creates views for rows that fit, so an exact 2000 by 100000 pixel box
    // makes it bind every row of the short lists these tests use.
    recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
    recycler.layout(0, 0, 2000, 100000)
    return (0 until recycler.childCount).map { recycler.getChildAt(it) }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityViewTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * JUnit creates a new test instance per method, so each test gets a freshly created, started
     * and resumed activity.
     */
    private val activity = Robolectric.buildActivity(MainActivityView::class.java).setup().get()

    private fun database(name: String): File {
        val file = File(folder.root, name)
        // NO_LOCALIZED_COLLATORS keeps SQLite from adding its android_metadata table, so the table
        // list checked below holds only the three tables created here.
        SQLiteDatabase.openDatabase(file.path, null,
            SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS).apply {
            execSQL("create table people (id integer, name text, age integer)")
            execSQL("create table pets (name text)")
            // A table name with a space and a column named by the keyword order check that names
            // are quoted when they are read.
            execSQL("create table \"pet food\" (\"first name\" text, \"order\" integer)")
            close()
        }
        return file
    }

    /** Clicks Open and answers the picker with the uri. */
    private fun pick(uri: Uri) {
        activity.findViewById<Button>(R.id.btnOpen).performClick()
        // Takes the intent that the Open click started and answers it with RESULT_OK and the uri
        // as data. It then idles the main looper, so work posted from the result, such as showing
        // the dialog, has run before the test looks.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when no dialog has been shown in this test; a dialog of another type fails the cast.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as DialogShowArraylist?

    private fun text(dialog: DialogShowArraylist, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    private fun rows(dialog: DialogShowArraylist) = rowsOf(dialog.findViewById(R.id.recyclerItems))

    /**
     * Null until the activity first stores a path, which the failure test relies on.
     */
    private fun dbSet() = PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("dbSet", null)

    @Test
    fun startAsksForStorageAndOpenPicksAnyFile() {
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.btnOpen).visibility)
        val permission = shadowOf(activity).lastRequestedPermission
        assertEquals(23, permission.requestCode)
        assertEquals(listOf("android.permission.WRITE_EXTERNAL_STORAGE"), permission.requestedPermissions.toList())

        activity.findViewById<Button>(R.id.btnOpen).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(3123, request.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("*/*", request.intent.type)
    }

    @Test
    fun openingAFileListsItsTables() {
        val file = database("shop.db")
        pick(Uri.fromFile(file))

        val dialog = dialog()!!
        assertEquals("shop.db", text(dialog, R.id.txtTitle1))
        assertEquals("Select table", text(dialog, R.id.txtTitle2))
        // Expected in name order, not creation order: "pet food" sorts before "pets" because a
        // space comes before s.
        assertEquals(listOf("people", "pet food", "pets"), rows(dialog).map { it.findViewById<TextView>(R.id.txtTitle).text.toString() })
        for (id in listOf(R.id.btnLeft, R.id.btnRight, R.id.btnBottom))
            assertEquals(View.GONE, dialog.findViewById<Button>(id).visibility)
        assertEquals(setOf(file.path), dbSet())

        // Row 1 is "pet food"; its column dialog must list the quoted column names first name and
        // order.
        rows(dialog)[1].performClick()
        assertEquals(listOf("first name", "order"), rows(dialog()!!).map { it.findViewById<TextView>(R.id.txtTitle).text.toString() })
    }

    @Test
    fun contentUrisOpenThePathsThatTheyStandFor() {
        providedPath = database("shop.db").path
        Robolectric.setupContentProvider(DataProvider::class.java, "files")
        pick(Uri.parse("content://files/shop.db"))
        assertEquals("shop.db", text(dialog()!!, R.id.txtTitle1))
        assertEquals(setOf(providedPath), dbSet())

        val storage = Environment.getExternalStorageDirectory()
        File(providedPath).copyTo(File(storage, "Download/shop.db"))
        // The document id decodes to primary:Download/shop.db, which FilePath splits at the first
        // colon and joins to the external storage directory. The copy above makes that file exist.
        pick(Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fshop.db"))
        assertEquals(setOf(providedPath, File(storage, "Download/shop.db").path), dbSet())
        // One table dialog is expected per successful pick.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun filesThatDoNotOpenShowAToastOrNothing() {
        // No provider answers the authority nobody, so the path cannot be resolved, and the failed
        // open leaves dbSet unwritten.
        pick(Uri.parse("content://nobody/shop.db"))
        assertEquals("Error reading this file...", ShadowToast.getTextOfLatestToast())
        assertNull(dbSet())

        // 12 characters repeated 300 times give 3600 bytes of plain text with no SQLite header.
        // The toast is expected to carry SQLite's not-a-database message.
        val text = File(folder.root, "notes.txt").apply { writeText("plain words ".repeat(300)) }
        pick(Uri.fromFile(text))
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("not a database"))
        assertNull(dialog())

        // Cleared so the last check sees only toasts raised by the empty file.
        ShadowToast.reset()
        // An empty file is expected to give neither a dialog nor a toast.
        pick(Uri.fromFile(folder.newFile("empty.db")))
        assertNull(dialog())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun dbSetKeepsElevenDifferentPaths() {
        pick(Uri.fromFile(File(folder.root, "1.db")))
        // Picking the same path twice must not add a second entry.
        pick(Uri.fromFile(File(folder.root, "1.db")))
        assertEquals(1, dbSet()!!.size)
        // This adds 11 new paths, 12 distinct in all, yet the set is expected to hold 11 and still
        // contain the newest, 12.db.
        for (i in 2..12) pick(Uri.fromFile(File(folder.root, "$i.db")))
        assertEquals(11, dbSet()!!.size)
        assertTrue(dbSet()!!.contains(File(folder.root, "12.db").path))
    }

    @Test
    fun tickedColumnsAreShown() {
        pick(Uri.fromFile(database("shop.db")))
        rows(dialog()!!)[0].performClick()

        val columns = dialog()!!
        assertEquals("people", text(columns, R.id.txtTitle1))
        assertEquals("Select columns to show", text(columns, R.id.txtTitle2))
        assertEquals(listOf("Select all", "Reset all", "Show"),
            listOf(R.id.btnLeft, R.id.btnRight, R.id.btnBottom).map { text(columns, it) })
        val rows = rows(columns)
        assertEquals(listOf("id", "name", "age"), rows.map { it.findViewById<TextView>(R.id.txtTitle).text.toString() })

        // Each click on Show starts one activity. nextStartedActivity takes it off the queue, so
        // each call sees only its own intent.
        fun show(): Intent {
            columns.findViewById<Button>(R.id.btnBottom).performClick()
            return shadowOf(activity).nextStartedActivity
        }

        // Ticks age, id and name, then unticks name, leaving age and id checked.
        rows[2].performClick()
        rows[0].performClick()
        rows[1].performClick()
        rows[1].performClick()
        assertTrue(rows[0].findViewById<CheckBox>(R.id.chkItem).isChecked)
        assertFalse(rows[1].findViewById<CheckBox>(R.id.chkItem).isChecked)
        val intent = show()
        assertEquals(TableContentActivityView::class.java.name, intent.component!!.className)
        assertEquals(File(folder.root, "shop.db").path, intent.getStringExtra("dbPath"))
        assertEquals("people", intent.getStringExtra("tableName"))
        // The list keeps the order of ticking, age before id, not the table's column order.
        assertEquals(listOf("age", "id"), intent.getStringArrayListExtra("selectedColumns"))

        columns.findViewById<Button>(R.id.btnLeft).performClick()
        // Select all yields the table order id, name, age; Reset all then yields an empty list
        // rather than a missing extra.
        assertEquals(listOf("id", "name", "age"), show().getStringArrayListExtra("selectedColumns"))
        columns.findViewById<Button>(R.id.btnRight).performClick()
        assertEquals(listOf<String>(), show().getStringArrayListExtra("selectedColumns"))
    }
}
