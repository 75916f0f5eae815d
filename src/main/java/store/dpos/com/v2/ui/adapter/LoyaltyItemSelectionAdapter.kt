/*
 * Shows a list of menu items to pick from. Each row has the item's name, its description when one
 * exists and its image, while the price is always hidden. A tap on a row passes that item to the
 * listener. The inner ViewHolder uses the adapter's context to load images with Picasso.
 */
package store.dpos.com.v2.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.adapter_menu_item.view.*

import store.dpos.com.R
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.menu.OOMenuItem

class LoyaltyItemSelectionAdapter(var context: Context, var menuItems: List<OOMenuItem>, var onItemSelectedListener: OnItemSelectedListener) : RecyclerView.Adapter<LoyaltyItemSelectionAdapter.ViewHolder>() {


    interface OnItemSelectedListener {
        fun onItemSelected(menuItem: OOMenuItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoyaltyItemSelectionAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_menu_item, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    override fun onBindViewHolder(holder: LoyaltyItemSelectionAdapter.ViewHolder, position: Int) {
        holder.bindItem(menuItems[position])
    }

    /**
     * This is an inner class so that bindItem can reach the adapter's context and listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(menuItem: OOMenuItem) {

            itemView.txtItemName.text = menuItem.validName
            itemView.txtItemDetails.text = menuItem.ItemDescription
            // The description shows only when it is non-null and non-empty, so both null and ""
            // hide it.
            itemView.txtItemDetails.visibleIf(menuItem.ItemDescription != null && menuItem.ItemDescription!!.isNotEmpty())
            itemView.txtItemPrice.gone()

            // The image loads only when media_url has non-blank text. A recycled row with no URL
            // hides the image view instead.
            if (menuItem.media_url != null && !menuItem.media_url.isNullOrBlank()) {
                itemView.imgItem.visible()
                Picasso.with(context).load(menuItem.fullImageURL).fit().centerInside().into(itemView.imgItem)
            } else {
                itemView.imgItem.gone()
            }

            // Each bind replaces the row's click listener, so a tap reports the item bound now and
            // not the row's earlier item.
            itemView.setOnClickListener { onItemSelectedListener.onItemSelected(menuItem) }
        }
    }

}
