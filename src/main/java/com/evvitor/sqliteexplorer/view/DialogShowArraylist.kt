/*
 * Shows a list of strings full-screen in a dialog, using RecyclerViewArrayList with an item layout
 * chosen by the caller. Item taps go to the listener with the dialog's tag. The optional left and
 * right buttons call the adapter's selectAll and deSelectAll, and the optional bottom button
 * reports the adapter's selectedItems through onBtnOkClick. Titles and button texts are read once
 * in onCreate, so their setters take effect only when called before the dialog is first created,
 * and a null text hides that view.
 */
package com.evvitor.sqliteexplorer.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvitor.sqliteexplorer.R
import com.evvitor.sqliteexplorer.adapters.RecyclerViewArrayList
import kotlin.properties.Delegates

class DialogShowArraylist : Dialog {
    private var title1: String? = null
    private var title2: String? = null

    private var btnLeftText: String? = null
    private var btnRightText: String? = null
    private var btnBottomText: String? = null
    /**
     * Delegates.notNull throws if this is read before being set, and only the five-argument
     * constructor sets it.
     */
    private var layoutResource by Delegates.notNull<Int>()
    /**
     * Returned with every item click, together with the item text.
     */
    private var tag: String = ""
    private lateinit var items: ArrayList<String>

    private lateinit var itemClick : ItemClickListener

    interface ItemClickListener{
        fun onItemClick(item : String, tag: String)
        fun onBtnOkClick(selectedItems : ArrayList<String>)
    }

    constructor(context: Context) : super(context)

    /**
     * onCreate reads items, layoutResource and itemClick, and this constructor is the only one
     * that sets them; the one-argument form leaves them unset.
     */
    constructor(
        context: Context,
        items: ArrayList<String>,
        layoutResource:Int,
        tag:String,
        itemClick : ItemClickListener
    ) : this(context){
        this.itemClick = itemClick
        this.items = items
        this.layoutResource = layoutResource
        this.tag = tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_common)

        setCancelable(true)

        // Both titles start null, so each stays hidden unless its setter ran first.
        if (title1 != null)
            findViewById<TextView>(R.id.txtTitle1).text = title1
        else findViewById<TextView>(R.id.txtTitle1).visibility = View.GONE

        if (title2 != null)
            findViewById<TextView>(R.id.txtTitle2).text = title2
        else findViewById<TextView>(R.id.txtTitle2).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerItems).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerItems).isNestedScrollingEnabled = false
        // The tapped position is dropped, and only the item text and the tag reach the listener.
        val adapter = RecyclerViewArrayList(context, items, layoutResource, object : RecyclerViewArrayList.OnItemClick{
            override fun onItemClick( position: Int, item:String) {
                itemClick.onItemClick(item, tag)
            }
        })

        findViewById<RecyclerView>(R.id.recyclerItems).adapter = adapter

        if (btnLeftText != null) {
            findViewById<Button>(R.id.btnLeft).text = btnLeftText
            findViewById<Button>(R.id.btnLeft).setOnClickListener {
                adapter.selectAll()
            }
        }
        else findViewById<Button>(R.id.btnLeft).visibility = View.GONE

        if (btnRightText != null) {
            findViewById<Button>(R.id.btnRight).text = btnRightText
            findViewById<Button>(R.id.btnRight).setOnClickListener {
                adapter.deSelectAll()
            }
        }
        else findViewById<Button>(R.id.btnRight).visibility = View.GONE

        if (btnBottomText != null) {
            findViewById<Button>(R.id.btnBottom).text = btnBottomText
            findViewById<Button>(R.id.btnBottom).setOnClickListener {
                itemClick.onBtnOkClick(adapter.selectedItems)
            }
        }
        else findViewById<Button>(R.id.btnBottom).visibility = View.GONE
    }

    fun setTitle1(title: String?) {
        this.title1 = title
    }
    fun setTitle2(title: String?) {
        this.title2 = title
    }

    override fun onAttachedToWindow() {
        val lp = WindowManager.LayoutParams()
        // Copies the window's current attributes first so only width and height change, then sets
        // both to MATCH_PARENT to fill the screen. This runs each time the dialog attaches to a
        // window.
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        this.window!!.attributes = lp
    }
    fun setBtnLeft(btnText: String?){
        this.btnLeftText = btnText
    }
    fun setBtnRight(btnText: String?){
        this.btnRightText = btnText
    }
    fun setBtnBottom(btnText: String?){
        this.btnBottomText = btnText
    }
}
