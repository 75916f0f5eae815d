/*
 * Binds each option to a row with a radio button and a price column. The radio is checked only
 * when the option's id matches selectedOptionId. The price reads "+" and the formatted price when
 * above zero, and is empty otherwise. A tap anywhere on the row records the selection, rebinds
 * every row so the previous radio clears, and then calls the listener.
 */
package store.dpos.com.v2.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.adapter_item_option.view.*
import store.dpos.com.R
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.model.menu.OOMenuItemOption

/** Single-choice list of an item's options; a tap selects the option and tells the listener. */
class ItemOptionAdapter(var options: List<OOMenuItemOption>, var selectedOptionId: Long?,
                        val listener: OnOptionItemClickListener) : RecyclerView.Adapter<ItemOptionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_option, parent, false))

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        holder.itemView.rbOption.text = option.item_name
        holder.itemView.rbOption.isChecked = option.id == selectedOptionId
        holder.itemView.txtOptionPrice.text = if (option.price > 0) "+" + option.price.toPriceString() else ""
        // The listener sits on the whole row, not on the radio, so selection state lives only in
        // selectedOptionId and is redrawn by notifyDataSetChanged.
        holder.itemView.setOnClickListener {
            selectedOptionId = option.id
            notifyDataSetChanged()
            listener.onOptionItemClicked(option)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnOptionItemClickListener {
        fun onOptionItemClicked(option: OOMenuItemOption)
    }
}
