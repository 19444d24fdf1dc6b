/*
 * A RecyclerView adapter over a list of strings whose binding depends on layoutResource. With
 * tables_list_item each row shows its text and reports taps with position and text to the
 * callback. With columns_list_item each row has a checkbox that mirrors membership in
 * selectedItems, and tapping the row toggles that membership. The single clicked flag, shared by
 * all rows, separates taps from the checkbox updates made while binding. selectAll and deSelectAll
 * replace the selection and rebind every row, and any other layout resource is only inflated.
 */
package com.evvitor.sqliteexplorer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvitor.sqliteexplorer.R

import java.util.ArrayList

class RecyclerViewArrayList(
    private val context: Context,
    private var items: ArrayList<String>,
    private val layoutResource: Int,
    private val click: OnItemClick
) : RecyclerView.Adapter<RecyclerViewArrayList.ViewHolder>() {

    /**
     * Holds item strings rather than positions, so equal strings in items share one selection
     * entry.
     */
    var selectedItems: ArrayList<String> = ArrayList()

    /**
     * Set just before performClick so that the listener fired next knows the change came from a
     * tap.
     */
    private var clicked = false

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

    }

    interface OnItemClick {
        fun onItemClick(position: Int, item: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val rowView = LayoutInflater.from(context).inflate(layoutResource, parent, false)

        return ViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = items[holder.adapterPosition]

        when(layoutResource){

            R.layout.tables_list_item -> {
                val title = holder.itemView.findViewById<TextView>(R.id.txtTitle)
                title.text = item

                // The position captured here is the one at bind time.
                holder.itemView.setOnClickListener { click.onItemClick(position, item) }
            }

            R.layout.columns_list_item -> {

                val checkBox = holder.itemView.findViewById<CheckBox>(R.id.chkItem)
                val title = holder.itemView.findViewById<TextView>(R.id.txtTitle)

                title.text = item

                // The listener from an earlier bind is still attached at this point, but because
                // clicked is false it ignores this change.
                checkBox.isChecked = selectedItems.contains(item)

                holder.itemView.setOnClickListener {

                    clicked = true

                    // Toggles the checkbox, which fires the listener below with the new state.
                    checkBox.performClick()

                }

                // Only user clicks on the row change the selection, not programmatic checks while binding
                checkBox.setOnCheckedChangeListener { _, isChecked ->

                    if (clicked) {

                        clicked = false

                        if (isChecked) {
                            // This check keeps the list free of duplicate entries.
                            if (!selectedItems.contains(item))
                                selectedItems.add(item)
                        } else {
                            selectedItems.remove(item)
                        }

                    }

                }
            }
        }

    }

    /**
     * Every item is copied in; the rebind then checks each box while clicked is false, so the
     * selection is not changed again.
     */
    fun selectAll() {
        selectedItems.clear()
        selectedItems.addAll(items)
        notifyDataSetChanged()
    }

    fun deSelectAll() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size


}
