package store.dpos.com.v2.ui.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import store.dpos.com.R
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem

/**
 * The items to pick from for one deal selection or pizza half. A chargeable selection shows each
 * item's price (already lowered by the deal discount, drawn in red then); otherwise the item is
 * included and only a special price on top is shown, as "+$2.00".
 */
class ItemSelectionAdapter(val context: Context,
                           val isChargeable: Boolean,
                           val itemHasDiscount: Boolean,
                           val menuItems: List<DealMenuItem>,
                           val listener: OnItemSelectedListener) : RecyclerView.Adapter<ItemSelectionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_item_selection, parent, false))

    override fun getItemCount() = menuItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = menuItems[position]
        holder.txtItemName.text = Html.fromHtml(item.validDealItemName)
        val special = item.sellSpecial ?: 0.0
        holder.txtItemPrice.text = when {
            isChargeable -> (item.price ?: 0.0).toPriceString()
            special > 0 -> "+" + special.toPriceString()
            else -> ""
        }
        holder.txtItemPrice.setTextColor(if (isChargeable && itemHasDiscount) Color.parseColor("#C62828") else Color.parseColor("#2E7D32"))
        holder.itemView.setOnClickListener { listener.onItemSelected(item) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtItemName: TextView = itemView.findViewById(R.id.txtItemName)
        val txtItemPrice: TextView = itemView.findViewById(R.id.txtItemPrice)
    }

    interface OnItemSelectedListener {
        fun onItemSelected(menuItem: DealMenuItem)
    }
}
