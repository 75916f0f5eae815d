// Stand-in for the StickyHeaders library's org.zakariya.stickyheaders.StickyHeaderLayoutManager (not served
// here): a vertical LinearLayoutManager for a SectioningAdapter. It does not float headers; after each layout
// and scroll it reports each section header's position - STICKY for the section whose rows reach the top of
// the list, NATURAL for other headers on screen, NONE for the rest - to the HeaderPositionChangedCallback.
package org.zakariya.stickyheaders

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class StickyHeaderLayoutManager : LinearLayoutManager(null) {

    enum class HeaderPosition { NONE, NATURAL, STICKY }

    fun interface HeaderPositionChangedCallback {
        fun onHeaderPositionChanged(sectionIndex: Int, header: View?, oldPosition: HeaderPosition, newPosition: HeaderPosition)
    }

    private var callback: HeaderPositionChangedCallback? = null
    private var recyclerView: RecyclerView? = null
    private var positions = HashMap<Int, HeaderPosition>()

    fun setHeaderPositionChangedCallback(callback: HeaderPositionChangedCallback) {
        this.callback = callback
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        reportHeaderPositions()
    }

    /** Brings the item at [position] to the top of the list, as far as the list's end allows, as the library's layout manager does. */
    override fun scrollToPosition(position: Int) = scrollToPositionWithOffset(position, 0)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int =
        super.scrollVerticallyBy(dy, recycler, state).also { reportHeaderPositions() }

    private fun reportHeaderPositions() {
        val adapter = recyclerView?.adapter as? SectioningAdapter ?: return
        val now = HashMap<Int, HeaderPosition>()
        val headers = HashMap<Int, View>()
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val position = getPosition(child)
            if (adapter.isHeaderAt(position)) {
                now[adapter.sectionAt(position)] = HeaderPosition.NATURAL
                headers[adapter.sectionAt(position)] = child
            }
        }
        val top = adapter.sectionAt(findFirstVisibleItemPosition())
        if (top >= 0 && adapter.doesSectionHaveHeader(top)) now[top] = HeaderPosition.STICKY
        val old = positions
        positions = now
        for (section in old.keys + now.keys) {
            val was = old[section] ?: HeaderPosition.NONE
            val isNow = now[section] ?: HeaderPosition.NONE
            if (was != isNow) callback?.onHeaderPositionChanged(section, headers[section], was, isNow)
        }
    }
}
