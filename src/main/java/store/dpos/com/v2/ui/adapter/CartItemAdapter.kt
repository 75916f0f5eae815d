/*
 * Binds each ParentCartItem to one adapter_cart_item row: the main line's text, name and price,
 * then the sub-item names and prices in a block that is hidden when the item has no children. The
 * delete icon passes the tapped ParentCartItem back through OnItemDeleteListener. The adapter
 * never removes anything from items, so the owner must change the list and refresh.
 */
package store.dpos.com.v2.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.adapter_cart_item.view.*
import store.dpos.com.R
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.cart.ParentCartItem

/** Cart or order lines with their sub-items; without a listener the lines cannot be deleted. */
class CartItemAdapter(val items: List<ParentCartItem>, val listener: OnItemDeleteListener?) :
        RecyclerView.Adapter<CartItemAdapter.ViewHolder>() {

    interface OnItemDeleteListener {
        fun onItemDelete(item: ParentCartItem)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_cart_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            txtItemQty.text = item.getMainItemPriceString()
            txtItemName.text = item.getMainItemNameString(false)
            txtItemPrice.text = item.mainItem.validPriceString
            txtSubItemNames.text = item.getSubItemNameString(false)
            txtSubItemPrices.text = item.getSubItemPriceString()
            viewSubItems.visibleIf(item.children.isNotEmpty())
            imgDelete.visibleIf(listener != null)
            // Set on every bind so a recycled row never keeps the previous item; with a null
            // listener the tap does nothing.
            imgDelete.setOnClickListener { listener?.onItemDelete(item) }
        }
    }
}
