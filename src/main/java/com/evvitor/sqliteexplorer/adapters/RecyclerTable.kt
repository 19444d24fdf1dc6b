/*
 * A RecyclerView adapter that draws a table, one row per inner list of strings, with row 0 shown
 * as bold headers. For each bound row the holder's LinearLayout is emptied and refilled with one
 * TextView per cell, sized from columnWidthArray at the cell's index. A tap passes the whole row
 * list to the OnItemClick callback, and update appends a row and redraws everything. The items
 * list must be non-null, since every method dereferences it with !!.
 */
package com.evvitor.sqliteexplorer.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvitor.sqliteexplorer.R

import java.util.ArrayList

class RecyclerTable(
    private val context: Context,
    private val items: ArrayList<ArrayList<String>>?,
    private val columnWidthArray: ArrayList<Int>,
    private val itemClick: OnItemClick
) : RecyclerView.Adapter<RecyclerTable.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rowView: LinearLayout = view.findViewById(R.id.rowLinear)

    }

    interface OnItemClick {

        fun itemSelected(item: ArrayList<String>)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = LayoutInflater.from(context).inflate(R.layout.table_row_item, parent, false)

        val viewHolder = ViewHolder(rowView)

        viewHolder.itemView.setOnClickListener {
            // The position is read when the tap happens rather than stored at creation, because
            // the same holder is reused for different rows.
            itemClick.itemSelected(items!![viewHolder.adapterPosition])
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Holders are recycled, so the cells of the row shown before must be removed, or new cells
        // would pile up after them.
        holder.rowView.removeAllViews()

        items!![holder.adapterPosition].forEachIndexed { index, s ->

            val textView = TextView(context).apply {

                text = s
                setPadding(8, 8, 8, 8)

                // The first row holds the column headers
                if (holder.adapterPosition == 0) {
                    typeface = Typeface.DEFAULT_BOLD
                    textSize = 14f
                }

                // columnWidthArray needs at least as many entries as the row has cells; a
                // three-cell row reads widths at indexes 0, 1 and 2.
                layoutParams = LinearLayout.LayoutParams(columnWidthArray[index], ViewGroup.LayoutParams.WRAP_CONTENT)

                gravity = Gravity.START
            }
            holder.rowView.addView(textView)
        }

    }

    override fun getItemCount() = items!!.size

    /**
     * The row goes at the end of the list, and the full refresh rebinds every visible row.
     */
    fun update(item: ArrayList<String>) {
        items!!.add(item)
        notifyDataSetChanged()
    }


}
