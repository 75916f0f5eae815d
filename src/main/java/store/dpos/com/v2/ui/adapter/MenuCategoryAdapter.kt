/*
 * Shows each OOMenu's title in a TextView row, bold when its menu_id equals selectedMenuId, which
 * starts at the first menu's id (null for an empty list). A tap passes the menu id and row
 * position to the listener and then bolds that row. The owner can also move the bold with
 * updateSelectedMenu, which rebinds every row.
 */
package store.dpos.com.v2.ui.adapter

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import store.dpos.com.R
import store.dpos.com.v2.model.menu.OOMenu

/** The horizontal strip of menu titles; a tap jumps to that section, the shown section is bold. */
class MenuCategoryAdapter(val menus: List<OOMenu>, val listener: UpdateHeaderSectionIndex)
    : RecyclerView.Adapter<MenuCategoryAdapter.ViewHolder>() {

    private var selectedMenuId: Long? = menus.firstOrNull()?.menu?.menu_id

    fun updateSelectedMenu(menuId: Long) {
        selectedMenuId = menuId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_menu_category, parent, false))

    override fun getItemCount() = menus.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val header = menus[position].menu
        // The row layout's root must be a TextView or this cast throws.
        val txt = holder.itemView as TextView
        txt.text = header?.menu_title
        txt.setTypeface(null, if (header?.menu_id == selectedMenuId) Typeface.BOLD else Typeface.NORMAL)
        txt.setOnClickListener {
            // A row whose menu or id is null ignores taps; adapterPosition is read at tap time, so
            // it matches the row's current place.
            header?.menu_id?.let {
                listener.onClick(it, holder.adapterPosition)
                updateSelectedMenu(it)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface UpdateHeaderSectionIndex {
        fun onClick(menuId: Long, position: Int)
    }
}
