// Stand-in for the StickyHeaders library's org.zakariya.stickyheaders.SectioningAdapter (not served here):
// a RecyclerView adapter that maps its sections to adapter rows - per section a header and its ghost header
// (an empty row standing in the header's place), the items, then a footer - and hands each row to the
// section-aware create/bind methods that subclasses override.
package org.zakariya.stickyheaders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

open class SectioningAdapter : RecyclerView.Adapter<SectioningAdapter.ViewHolder>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    open class ItemViewHolder(itemView: View) : ViewHolder(itemView)
    open class HeaderViewHolder(itemView: View) : ViewHolder(itemView)
    open class FooterViewHolder(itemView: View) : ViewHolder(itemView)
    open class GhostHeaderViewHolder(itemView: View) : ViewHolder(itemView)

    private class Row(val type: Int, val section: Int, val item: Int)

    /** Built from the section methods on first use; notifyAllSectionsDataSetChanged rebuilds it. */
    private var rows: List<Row>? = null

    open fun getNumberOfSections(): Int = 0
    open fun getNumberOfItemsInSection(sectionIndex: Int): Int = 0
    open fun doesSectionHaveHeader(sectionIndex: Int): Boolean = false
    open fun doesSectionHaveFooter(sectionIndex: Int): Boolean = false

    open fun onCreateItemViewHolder(parent: ViewGroup?, itemUserType: Int): ItemViewHolder =
        throw UnsupportedOperationException("onCreateItemViewHolder not overridden")

    open fun onCreateHeaderViewHolder(parent: ViewGroup?, headerUserType: Int): HeaderViewHolder =
        throw UnsupportedOperationException("onCreateHeaderViewHolder not overridden")

    open fun onCreateFooterViewHolder(parent: ViewGroup?, footerUserType: Int): FooterViewHolder =
        throw UnsupportedOperationException("onCreateFooterViewHolder not overridden")

    open fun onCreateGhostHeaderViewHolder(parent: ViewGroup?): GhostHeaderViewHolder =
        GhostHeaderViewHolder(View(parent?.context))

    open fun onBindItemViewHolder(viewHolder: ItemViewHolder?, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {}
    open fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, sectionIndex: Int, headerUserType: Int) {}
    open fun onBindFooterViewHolder(viewHolder: FooterViewHolder?, sectionIndex: Int, footerUserType: Int) {}

    /** Call after the sections changed: rebuilds the row map and redraws the list. */
    fun notifyAllSectionsDataSetChanged() {
        rows = null
        notifyDataSetChanged()
    }

    /** The adapter position of the section's header, or RecyclerView.NO_POSITION when it has none. */
    fun getAdapterPositionForSectionHeader(sectionIndex: Int): Int =
        rows().indexOfFirst { it.type == TYPE_HEADER && it.section == sectionIndex }

    internal fun isHeaderAt(position: Int) = rows().getOrNull(position)?.type == TYPE_HEADER

    /** The section of the row at [position], or -1. */
    internal fun sectionAt(position: Int) = rows().getOrNull(position)?.section ?: -1

    private fun rows(): List<Row> = rows ?: ArrayList<Row>().also { list ->
        for (s in 0 until getNumberOfSections()) {
            if (doesSectionHaveHeader(s)) {
                list += Row(TYPE_HEADER, s, 0)
                list += Row(TYPE_GHOST_HEADER, s, 0)
            }
            for (i in 0 until getNumberOfItemsInSection(s)) list += Row(TYPE_ITEM, s, i)
            if (doesSectionHaveFooter(s)) list += Row(TYPE_FOOTER, s, 0)
        }
        rows = list
    }

    override fun getItemCount(): Int = rows().size

    override fun getItemViewType(position: Int): Int = rows()[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        TYPE_HEADER -> onCreateHeaderViewHolder(parent, 0)
        TYPE_GHOST_HEADER -> onCreateGhostHeaderViewHolder(parent)
        TYPE_FOOTER -> onCreateFooterViewHolder(parent, 0)
        else -> onCreateItemViewHolder(parent, 0)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows()[position]
        when (row.type) {
            TYPE_HEADER -> onBindHeaderViewHolder(holder as HeaderViewHolder, row.section, 0)
            TYPE_ITEM -> onBindItemViewHolder(holder as ItemViewHolder, row.section, row.item, 0)
            TYPE_FOOTER -> onBindFooterViewHolder(holder as FooterViewHolder, row.section, 0)
        }
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_GHOST_HEADER = 1
        const val TYPE_ITEM = 2
        const val TYPE_FOOTER = 3
    }
}
