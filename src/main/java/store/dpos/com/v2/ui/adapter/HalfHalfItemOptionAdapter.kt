/*
 * Shows each menu item option as a themed button, reusing HalfHalfSizeAdapter's ViewHolder and
 * button layout. The button whose option id equals selectedOptionId gets the full button theme,
 * and the others get the reversed toggle theme. A tap moves the selection, rebinds every row and
 * then reports the option to the listener. setOptionItems swaps the list without notifying, so the
 * caller must refresh afterwards.
 */
package store.dpos.com.v2.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import store.dpos.com.R
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.util.CurrentLocationMgr

/** The item options (e.g. bases) of the half-and-half screen; one is selected at a time. */
class HalfHalfItemOptionAdapter(private var options: List<OOMenuItemOption>,
                                private var selectedOptionId: Long?,
                                private val listener: OnOptionItemClickListener) : RecyclerView.Adapter<HalfHalfSizeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HalfHalfSizeAdapter.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_half_half_option, parent, false) as Button)

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: HalfHalfSizeAdapter.ViewHolder, position: Int) {
        val option = options[position]
        // The extra charge is shown only when positive: an option priced 2.5 shows its name, " +"
        // and 2.5 through toPriceString, while a price of 0 shows the name alone.
        holder.button.text = if (option.price > 0) "${option.item_name} +${option.price.toPriceString()}" else option.item_name
        if (option.id == selectedOptionId) CurrentLocationMgr.setButtonTheme(holder.button)
        else CurrentLocationMgr.setToggleButtonThemeReversed(holder.button)
        holder.button.setOnClickListener {
            selectedOptionId = option.id
            notifyDataSetChanged()
            listener.onOptionItemClicked(option)
        }
    }

    fun setOptionItems(options: List<OOMenuItemOption>) {
        this.options = options
    }

    interface OnOptionItemClickListener {
        fun onOptionItemClicked(option: OOMenuItemOption)
    }
}
