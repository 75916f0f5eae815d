/*
 * Shows a deal's selection slots as rows and turns the chosen items into cart lines. Each row's
 * label, icon and image depend on whether its slot already holds a chosen item. Tapping a slot
 * that is not auto-added passes it to the listener with its 1-based order, and updateSelection
 * later stores the choice under that same order. allItemsSelected, hasSelectedItem and
 * getUpdatedCartItems all read the shared selections list, and the cart list is built with the
 * deal's own item first.
 */
package store.dpos.com.v2.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import store.dpos.com.R
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.menu.deal.OODealItem
import store.dpos.com.v2.model.menu.deal.SelectedDealItem
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem

class DealSelectionAdapter(var context: Context,
                           var selections: List<OODealItem>,
                           var onItemSelectedListener: OnItemSelectedListener)
    : RecyclerView.Adapter<DealSelectionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_deal_selection, parent, false)
        return ViewHolder(root)
    }

    override fun getItemCount(): Int = selections.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The order is 1-based, so position 0 becomes 1; this same number feeds the "Selection N"
        // label, the listener and updateSelection.
        holder.bindSelection(selections[position], position + 1)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindSelection(selection: OODealItem, order: Int) {
            // An auto-added slot with a chosen item shows its own name if non-empty, else the auto
            // item's description. A manual slot shows the chosen item's description. An empty slot
            // shows its name, or "Selection N" when the name is null.
            val selectionName = when {
                selection.hasSelectedItem() -> when (selection.isAutoAdd) {
                    true -> "${if (selection.deal_selection_name?.isNotEmpty() == true) selection.deal_selection_name else selection.deal_option_auto_plu!!.description}"
                    false -> selection.selected?.description
                }
                else -> when (selection.deal_selection_name) { null -> "Selection ${order}" else -> selection.deal_selection_name }
            }

            if (selection.hasSelectedItem())
                itemView.findViewById<ImageView>(R.id.imgOpen).setImageResource(R.drawable.ic_check)
            else
                itemView.findViewById<ImageView>(R.id.imgOpen).setImageResource(R.drawable.arrow_gray)

            // This is decoded twice: the first pass turns escaped entities into markup, and the
            // second renders it. For example, "&lt;b&gt;" becomes "<b>" and then bold text.
            itemView.findViewById<TextView>(R.id.txtSelectionName).text =
                    Html.fromHtml(Html.fromHtml(selectionName).toString())

            /** Set Up Image **/
            val selectedItem = if (selection.hasSelectedItem()) selection.selected else null
            // A reused row may carry an earlier image, so the view is hidden unless a chosen item
            // has a non-blank media URL.
            if (selectedItem == null || selectedItem.media_url.isNullOrBlank()){
                itemView.findViewById<ImageView>(R.id.imgDeal).gone()
            } else {
                itemView.findViewById<ImageView>(R.id.imgDeal).visible()
                Picasso.with(context).load(selection.selected?.fullImageURL).fit().centerCrop()
                        .into(itemView.findViewById<ImageView>(R.id.imgDeal))
            }
            itemView.setOnClickListener {
                // Taps on auto-added slots do nothing. A slot whose auto item has options goes to
                // onAutoItemSelected; any other slot goes to onSelected.
                if (!selection.isAutoAdd) {
                    if (selection.deal_option_auto_plu?.item_option.isNullOrEmpty())
                        onItemSelectedListener.onSelected(selection, order)
                    else onItemSelectedListener.onAutoItemSelected(selection.deal_option_auto_plu!!, order, true)
                }
            }
        }
    }

    /**
     * A 1-based counter walks the list, so selectionOrder 3 sets the third slot. An order outside
     * the list changes nothing, but the whole list is still redrawn.
     */
    fun updateSelection(selectionOrder: Int, selectedItem: SelectedDealItem) {
        var order = 1
        selections.forEach {
            when (order) {
                selectionOrder -> it.selectedItem = selectedItem
            }
            order++
        }
        notifyDataSetChanged()
    }

    /**
     * Returns true for an empty list, since no slot is missing a choice.
     */
    fun allItemsSelected(): Boolean = selections.firstOrNull { !it.hasSelectedItem() } == null

    /** Returns true if at least one selection that is not auto-added has a selected item **/
    fun hasSelectedItem(): Boolean {
        return selections.filter { it.hasSelectedItem() && !it.isAutoAdd }.isNotEmpty()
    }

    /**
     * Sets the passed deal item's count and special to 1 before adding it first. Each slot then
     * adds its lines with parent_id set to the deal's cart_id. An auto-added slot adds one
     * converted item with count 1, a manual slot adds all of its selected item's cart items, and a
     * slot with nothing chosen adds nothing.
     */
    fun getUpdatedCartItems(dealItem : CartItem) : List<CartItem> {
        val cartItems = mutableListOf<CartItem>()
        dealItem.count = 1
        dealItem.special = 1
        cartItems.add(dealItem)
        selections.forEach { selection ->

            val cartItem =
                    if (selection.isAutoAdd) selection.deal_option_auto_plu!!.convertToMenuItem().convertToCartItem()
                    else selection.selectedItem?.cartItems?.firstOrNull()

            cartItem?.let {
                it.parent_id = dealItem.cart_id
                // For a non-chargeable slot, price becomes specialPrice plus optionPrice; for
                // example, 0.0 and 1.50 gives 1.50. In a manual slot only the first cart item gets
                // this price and the parent_id; the others are added as they are.
                if(!selection.isChargeable){
                    it.price =  (if(it.specialPrice != 0.0) it.specialPrice else 0.00) + (it.optionPrice)
                }

                when (selection.isAutoAdd) {
                    true -> {
                        it.count = 1
                        cartItems.add(it)
                    }
                    false -> cartItems.addAll(selection.selectedItem!!.cartItems)
                }
            }
        }
        return cartItems
    }

    interface OnItemSelectedListener {
        fun onSelected(selection: OODealItem, order: Int)
        fun onAutoItemSelected(autoItem: DealMenuItem, order: Int, hasItemOption : Boolean)
    }
}
