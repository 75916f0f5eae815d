/*
 * Holds one cart line: a quantity, a menu item, group item or deal, an optional option, and lists
 * of removed and extra toppings. It renders the line as text in two pairs of columns, one for
 * names and one for prices. getMainItemString goes with getMainPriceString, and getSubItemsString
 * goes with getSubPriceString, and each pair is shown side by side.
 */
package store.dpos.com.v2.model.cart

import store.dpos.com.v2.model.menu.OOCurrentTopping
import store.dpos.com.v2.model.menu.OOExtraTopping
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.model.menu.OOMenuItemGroup
import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.model.menu.deal.OODeal

class OldCartItem(
    var qty: Int = 0,
    var menuItem: OOMenuItem? = null,
    var groupItem: OOMenuItemGroup? = null,
    var dealItem: OODeal? = null,
    var selectedOption: OOMenuItemOption? = null,
    var removedToppings: List<OOCurrentTopping>? = null,
    var addedExtraToppings: List<OOExtraTopping>? = null
) {
    enum class Type {
        MENU_ITEM,
        GROUP_ITEM,
        DEAL_ITEM,
        NO_ITEM
    }

    // The type is derived from whichever item is set, in order menu, group, deal.
    var itemType: Type = Type.MENU_ITEM
        get() = if (null != menuItem) Type.MENU_ITEM else (if (null != groupItem) Type.GROUP_ITEM else (if (null != dealItem) Type.DEAL_ITEM else Type.NO_ITEM))
        set(value) {
            field = value
        }

    fun getMainItemString(): String {
        val type = itemType
        return when (type) {
            // For qty 2 this yields "2 x " followed by the description, while deal and empty lines
            // give an empty string.
            Type.MENU_ITEM -> "" + qty + " x " + menuItem?.description
            Type.GROUP_ITEM -> "" + qty + " x " + groupItem?.description
            Type.DEAL_ITEM -> ""
            Type.NO_ITEM -> ""
        }
    }

    fun getMainPriceString(): String {
        val type = itemType
        return when (type) {
            // Shows the single item price with two decimals, not multiplied by qty, so 7.5 becomes
            // "$7.50"; a null price falls back to 0 because qty * 0 is always 0.
            Type.MENU_ITEM -> "$" + String.format("%.2f", (menuItem?.price ?: qty * 0).toDouble())
            Type.GROUP_ITEM -> "$" + String.format("%.2f", (groupItem?.price ?: qty * 0).toDouble())
            Type.DEAL_ITEM -> ""
            Type.NO_ITEM -> ""
        }
    }

    /**
     * Each option or topping takes one row ending in "\n\n", in the order option, removed, added,
     * so the row count matches getSubPriceString.
     */
    fun getSubItemsString(): String {
        var s = ""
        if (null != selectedOption) {
            s += "" + '-' + (selectedOption?.item_name) + "\n\n"
        }
        if (null != removedToppings) {
            for (topping in removedToppings!!) {
                s += "\t- " + topping.description + "\n\n"
            }
        }
        if (null != addedExtraToppings) {
            for (topping in addedExtraToppings!!) {
                s += "\t+ " + topping.description + "\n\n"
            }
        }
        return s
    }

    /**
     * Mirrors getSubItemsString row for row: the option and removed toppings leave blank rows and
     * only extra toppings print their priceString, so one removed and one extra topping give
     * "\n\n", then the extra's price and "\n\n".
     */
    fun getSubPriceString(): String {
        var s = ""
        if (null != selectedOption) {
            s += "" + "" + "\n\n"
        }
        if (null != removedToppings) {
            for (topping in removedToppings!!) {
                s += "\n\n"
            }
        }
        if (null != addedExtraToppings) {
            for (topping in addedExtraToppings!!) {
                s += topping.priceString + "\n\n"
            }
        }
        return s
    }
}
