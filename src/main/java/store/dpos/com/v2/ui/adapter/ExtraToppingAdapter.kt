/*
 * Lists extra toppings as checkable rows and keeps each topping's isSelected and isFree flags in
 * step with its box. Checking a box asks the checker whether another topping is allowed and uses
 * up a free slot if one remains. Unchecking returns that slot, and both paths report the change
 * through updateAddedToppings. halfPriceView decides which price a non-free row shows, and
 * getSelectedToppings reads the flags afterwards.
 */
package store.dpos.com.v2.ui.adapter

import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import store.dpos.com.R
import store.dpos.com.v2.model.menu.OOExtraTopping
import store.dpos.com.v2.util.CurrentLocationMgr

class ExtraToppingAdapter(var extraToppings: List<OOExtraTopping>, var halfPriceView: Boolean,
                          var onAddExtraToppingChecker: OnAddExtraToppingChecker)
    : RecyclerView.Adapter<ExtraToppingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_topping_item, parent, false)
        return ViewHolder(root)
    }

    override fun getItemCount(): Int = extraToppings.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindGroupItem(extraToppings[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindGroupItem(optionItem: OOExtraTopping) {
            CurrentLocationMgr.setCheckTheme(itemView.findViewById<AppCompatCheckBox>(R.id.chOption))
            // A reused row still holds the previous item's listener: drop it before setting the box.
            itemView.findViewById<AppCompatCheckBox>(R.id.chOption).setOnCheckedChangeListener(null)
            itemView.findViewById<AppCompatCheckBox>(R.id.chOption).isChecked = optionItem.isSelected
            itemView.findViewById<TextView>(R.id.txtOptionName).text = optionItem.description

            // A free topping shows "FREE" whatever the half-price setting.
            itemView.findViewById<TextView>(R.id.txtOptionPrice).text =
                    if (optionItem.isFree) "FREE" else if (halfPriceView) optionItem.halfPriceString else optionItem.priceString

            itemView.findViewById<AppCompatCheckBox>(R.id.chOption)
                    .setOnCheckedChangeListener { _, _ -> updateItem(optionItem) }
            // Toggling the box runs updateItem through the listener above.
            itemView.setOnClickListener {
                itemView.findViewById<AppCompatCheckBox>(R.id.chOption).isChecked =
                        !itemView.findViewById<AppCompatCheckBox>(R.id.chOption).isChecked
            }
        }

        /**
         * Runs from the checkbox listener after the box has changed, so isChecked already holds
         * the new state.
         */
        fun updateItem(optionItem: OOExtraTopping) {
            when (itemView.findViewById<AppCompatCheckBox>(R.id.chOption).isChecked) {
                true -> {
                    when (onAddExtraToppingChecker.isAdditionValid()) {
                        true -> {
                            optionItem.isSelected = true
                            // The free slot is taken before updateAddedToppings, so the delegate
                            // already sees the lower remaining count.
                            if (onAddExtraToppingChecker.hasRemainingFree()) {
                                onAddExtraToppingChecker.removeToFree() // one less free topping remaining
                                optionItem.isFree = true // mark as free
                                itemView.findViewById<TextView>(R.id.txtOptionPrice).text = "FREE" // update price
                            }
                            onAddExtraToppingChecker.updateAddedToppings() // call delegate to update selected items and other info
                        }
                        false -> { // set as false, as the addition is not allowed
                            // Clearing the box fires the listener again. That runs the unchecked
                            // branch, so updateAddedToppings is called before showLimitExceeded.
                            itemView.findViewById<AppCompatCheckBox>(R.id.chOption).isChecked = false
                            onAddExtraToppingChecker.showLimitExceeded() // inform that limit is exceeded
                        }
                    }
                }
                false -> {
                    optionItem.isSelected = false
                    // Only a topping marked free gives a slot back, which keeps the free count
                    // balanced. The row then shows priceString, even when halfPriceView is set.
                    if (optionItem.isFree) {
                        optionItem.isFree = false // update item
                        onAddExtraToppingChecker.addToFree() // delegate
                        itemView.findViewById<TextView>(R.id.txtOptionPrice).text = optionItem.priceString
                    }
                    onAddExtraToppingChecker.updateAddedToppings()
                }
            }
        }
    }

    /**
     * Returns the checked toppings in the same order as extraToppings.
     */
    fun getSelectedToppings(): List<OOExtraTopping> {
        val toppings = arrayListOf<OOExtraTopping>()
        extraToppings.forEach {
            if (it.isSelected) toppings.add(it)
        }
        return toppings
    }

    interface OnAddExtraToppingChecker {
        fun isAdditionValid(): Boolean
        fun showLimitExceeded()
        fun hasRemainingFree(): Boolean
        fun removeToFree()
        fun updateAddedToppings()
        fun addToFree()
    }
}
