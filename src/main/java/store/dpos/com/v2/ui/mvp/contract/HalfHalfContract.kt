/*
 * Contract of the half-and-half screen. The view shows sizes, options and items, with separate
 * main and item loaders, and receives the topping limit, surcharge and pricing flags. Beyond
 * attach and detach, the presenter's only call is selectSize.
 */
package store.dpos.com.v2.ui.mvp.contract

import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem

interface HalfHalfContract {
    interface View : BaseContract.View {
        fun updateItems(selections: List<DealMenuItem>)
        fun updateMaxToppingsAndScheme(maxToppings: Int, surchargePrice: Double, useGreaterScheme: Boolean, halfToppingsPrice: Boolean)
        fun updateSelectedSize(size: String)
        fun showSizes(size: List<String>)
        fun showOptions(options: List<OOMenuItemOption>)
        fun hideOptions()
        fun hideItems()
        fun showNoItems()
        fun showMainLoader()
        fun showItemLoader()
        fun hideMainLoader()
        fun hideItemLoader()
    }

    interface Presenter : BaseContract.Presenter {
        fun selectSize(size: String)
    }
}
