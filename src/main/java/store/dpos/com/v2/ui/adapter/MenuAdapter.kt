/*
 * Feeds a sticky-header sectioned list in which each OOMenu is one section: it has a header, one
 * row per entry in its menu_items, and a footer when the menu's hasFooter() says so. The
 * SectioningAdapter base asks for counts first, then calls the create and bind methods. Each bind
 * method passes that section's OOMenuHeader to an inner view holder. Item binding relies on shared
 * state: onBindItemViewHolder stores the item's position in index just before bindMenuItem reads
 * it. Taps on a row go to the OnItemClickListener given at construction, routed by the item's
 * kind.
 */
package store.dpos.com.v2.ui.adapter

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import org.zakariya.stickyheaders.SectioningAdapter

import store.dpos.com.R
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.menu.OOMenu
import store.dpos.com.v2.model.menu.OOMenuHeader
import store.dpos.com.v2.model.menu.OOMenuItem

class MenuAdapter(var context: Context, var menuList: List<OOMenu>, var onItemClickListener: OnItemClickListener)
    : SectioningAdapter() {

    /**
     * Holds the position within its section of the item being bound. bindMenuItem reads it, so it
     * must be written right before that call, as onBindItemViewHolder does.
     */
    var index: Int = 0
    /**
     * Entry i-1 is the short name for day number i, used when rewriting active_days.
     */
    val availableDays = arrayListOf<String>("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

    override fun getNumberOfSections(): Int {
        return menuList.size
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        // A null menu_items list counts as zero items. The section still gets its header, and its
        // footer if it has one.
        val count = menuList[sectionIndex].menu_items?.size
        return count ?: 0
    }

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        val menu = menuList[sectionIndex].menu
        // Every section's menu must be non-null. A null menu throws here, and the bind methods
        // assume the same through !!.
        return menu!!.hasFooter()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, itemUserType: Int): SectioningAdapter.ItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_menu_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, headerUserType: Int): SectioningAdapter.HeaderViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_menu_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup?, footerUserType: Int): SectioningAdapter.FooterViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_menu_footer, parent, false)
        return FooterViewHolder(view)
    }

    override fun onCreateGhostHeaderViewHolder(parent: ViewGroup?): SectioningAdapter.GhostHeaderViewHolder {
        val view = View(parent?.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return SectioningAdapter.GhostHeaderViewHolder(view)
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder?, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {
        super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemUserType)
        val item = menuList[sectionIndex].menu_items?.get(itemIndex)
        // index is set first so the holder sees this item's position. A null item is skipped by
        // let, and its row is left unbound.
        index = itemIndex
        item?.let { (viewHolder as ItemViewHolder).bindMenuItem(it, menuList[sectionIndex].menu!!) }
    }

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerUserType: Int) {
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerUserType)
        val menu = menuList[sectionIndex]
        (viewHolder as HeaderViewHolder).bindMenuHeader(menu.menu!!)
    }

    override fun onBindFooterViewHolder(viewHolder: SectioningAdapter.FooterViewHolder?, sectionIndex: Int, footerUserType: Int) {
        val menu = menuList[sectionIndex]
        (viewHolder as FooterViewHolder).bindMenuFooter(menu.menu!!)
    }

    inner class ItemViewHolder(itemView: View) : SectioningAdapter.ItemViewHolder(itemView) {
        var txtItemName: TextView = itemView.findViewById(R.id.txtItemName)
        var txtItemDetails: TextView = itemView.findViewById(R.id.txtItemDetails)
        var txtItemPrice: TextView = itemView.findViewById(R.id.txtItemPrice)
        var imgItem: ImageView = itemView.findViewById(R.id.imgItem)
        var txtOutOfStock: TextView = itemView.findViewById(R.id.txtOutOfStock)
        var txtMenuHeader: TextView = itemView.findViewById(R.id.txtMenuHeader)
        var txtIsMenuActive: TextView = itemView.findViewById(R.id.txtIsMenuActive)
        var viewHeader: LinearLayout = itemView.findViewById(R.id.viewHeader)


        fun bindMenuItem(menuItem: OOMenuItem, menuHeader: OOMenuHeader) {

            // Only the first item of a section shows the menu header and availability info
            if (index == 0) {
                // The header area appears only on a section's first row, in place of a separate
                // info row. Later rows hide it in the else branch, which matters because views are
                // recycled.
                txtIsMenuActive.visibleIf(menuHeader.isInactive)
                viewHeader.visibleIf(!menuHeader.menu_description_text_header.isNullOrEmpty())
                // LinkMovementMethod makes links in the header text respond to taps.
                txtMenuHeader.movementMethod = LinkMovementMethod.getInstance()
                menuHeader.menuHeader?.let {
                    txtMenuHeader.text = it
                }

                // The day list wins when active_days is set and today is not "active". Otherwise
                // active_times_msg is used if present. When neither applies, the text is not
                // changed here.
                if (!menuHeader.active_days.isNullOrEmpty() && menuHeader.today != "active") {
                    var txt = "Available day/s: ${menuHeader.active_days}"
                    // Day numbers 1..7 are mapped to their short names
                    for (i in 1..7) {
                        txt = txt.replace("$i", availableDays[i - 1])
                    }
                    // Example: active_days "1,3,5" becomes "Mon,Wed,Fri" in the loop above, then
                    // "Mon, Wed, Fri" here. Digits outside 1..7 are left as they are.
                    txt = txt.replace(",", ", ")
                    txtIsMenuActive.text = txt
                } else {

                    if (!menuHeader.active_times_msg.isNullOrEmpty()) {
                        txtIsMenuActive.text = menuHeader.active_times_msg
                    }
                }
            } else {
                viewHeader.gone()
                txtIsMenuActive.gone()
            }

            txtItemName.text = menuItem.validName
            // Any non-null description shows the row, even an empty one. The shown text is
            // htmlDescription, parsed as HTML.
            if (menuItem.item_description != null) {
                txtItemDetails.visible()
                txtItemDetails.text = Html.fromHtml(menuItem.htmlDescription)
            } else {
                txtItemDetails.gone()
            }

            // A null or zero price hides the label. Example: 4.5 is formatted as "4.50", and
            // "$$price" yields a literal dollar sign followed by the value, giving "$4.50".
            if ((menuItem.price ?: 0.0) > 0.0) {
                txtItemPrice.visible()
                val price = String.format("%.2f", menuItem.price)
                txtItemPrice.text = "$$price"
            } else {
                txtItemPrice.gone()
            }

            txtOutOfStock.visibleIf(menuItem.isOutOfStock)

            if (!menuItem.media_url.isNullOrBlank()) {
                imgItem.visible()
                // Visibility is decided by media_url, but the image is loaded from fullImageURL.
                // fit with centerInside scales it to the view's bounds without cropping.
                Picasso.with(context).load(menuItem.fullImageURL).fit().centerInside().into(imgItem)
            } else
                imgItem.gone()

            // The listener is replaced on every bind, so a recycled row always acts on its current
            // item. Taps are ignored for out-of-stock items and inactive menus. Any item that is
            // neither normal nor a deal is sent to onHalfHalfClicked.
            itemView.findViewById<LinearLayout>(R.id.viewMenuItem).setOnClickListener {
                if (!menuItem.isOutOfStock && !menuHeader.isInactive) {
                    if (menuItem.isNormalItem) {
                        onItemClickListener.onItemClicked(menuItem, menuHeader.allowCustomize(), menuHeader.allowAddition(), menuHeader.menu_id)
                    } else {
                        if (menuItem.isDeals)
                            onItemClickListener.onDealsClicked(menuItem)
                        else
                            onItemClickListener.onHalfHalfClicked(menuItem.disable_from_discount)
                    }
                }
            }
        }

    }

    inner class HeaderViewHolder(itemView: View) : SectioningAdapter.HeaderViewHolder(itemView) {

        var txtHeaderTitle: TextView = itemView.findViewById(R.id.txtHeaderTitle)

        fun bindMenuHeader(menu: OOMenuHeader) {
            // The header title comes from htmlHeader, not from the raw header fields.
            txtHeaderTitle.text = menu.htmlHeader
        }
    }


    inner class FooterViewHolder(itemView: View) : SectioningAdapter.FooterViewHolder(itemView) {
        fun bindMenuFooter(menu: OOMenuHeader) {

            // The footer is visible only when menu_description_text_footer is non-empty. Its text
            // comes from menuFooter, and links in it are made tappable below.
            itemView.findViewById<TextView>(R.id.txtMenuFooter)
                    .visibleIf(!menu.menu_description_text_footer.isNullOrEmpty())

            itemView.findViewById<TextView>(R.id.txtMenuFooter).movementMethod = LinkMovementMethod.getInstance()
            menu.menuFooter?.let {
                itemView.findViewById<TextView>(R.id.txtMenuFooter).text = it
            }
        }
    }


    /**
     * Every section has a header, including sections with no items.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }


    /**
     * One callback per item kind, as chosen by the tap routing in bindMenuItem.
     */
    interface OnItemClickListener {
        fun onHalfHalfClicked(disable_from_discount: String?)
        fun onItemClicked(menuItem: OOMenuItem, allowCustomize: Boolean, allowAddition: Boolean, menuId: Long?)
        fun onDealsClicked(menuItem: OOMenuItem)
    }

}
