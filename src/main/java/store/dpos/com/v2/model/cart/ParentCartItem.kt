/*
 * Wraps a CartItem as a tree node whose children are further ParentCartItem nodes, and renders it
 * as cart text. getSubItemNameString and getSubItemPriceString walk two levels of children and
 * build a name column and a price column with matching rows. Every row ends in "\n\n" except the
 * very last, which ends in "\n", so a row rule changed in one method must be changed in the other.
 */
package store.dpos.com.v2.model.cart

import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.util.Log
import store.dpos.com.v2.extension.color
import store.dpos.com.v2.extension.plus
import store.dpos.com.v2.util.CartUtil

class ParentCartItem(var mainItem: CartItem, var children: ArrayList<ParentCartItem> = ArrayList(),
                     var isDiscountable : Boolean = true) {

    val PROMO_SIZE = 0.65f
    /**
     * Marker put before the names of items excluded from reorder when addPromotional is set; it is
     * "*" passed through color with Color.RED.
     */
    val EXCLUDED = color(Color.RED, "*")
    fun getMainItemNameString(addPromotional: Boolean): SpannableString {
        var s = SpannableString("")
        // A null isExcludedFromReorder counts as not excluded, since only true passes the check.
        if (addPromotional && mainItem.isExcludedFromReorder == true) {
            s = s + EXCLUDED
        }
        s = s + Html.fromHtml(mainItem.validDescription).toString()
        // The option id is handed to CartUtil.addOptionToMap before CartUtil.getOptionName is
        // asked for its name, which is then added in parentheses after the decoded description.
        if(mainItem.hasOptionId()) {
            CartUtil.addOptionToMap(mainItem.option_id!!.toLong())
            s += " (" + CartUtil.getOptionName(mainItem.option_id!!.toLong()) + ")"
        }

        return s
    }

    fun getMainItemPriceString(): SpannableString {
        // A count of 3 gives the blue text "3x".
        var spannable = mainItem.count.toString() + "x"
        return color(Color.BLUE,spannable )
    }

    fun getSubItemNameString(addPromotional: Boolean): SpannableString {
        var string = SpannableString("")
        var listSize = children.size
        var counter1 = 1
        for (subItem1 in children) {
            val subItemsSize = subItem1.children.size
            Log.d("checkkk", subItemsSize.toString() + "")
            val description = subItem1.mainItem.description
            // Long descriptions are cut to 24 decoded characters followed by "..."
            val spanned =
                if (Html.fromHtml(description).length >= 25) StringBuilder().apply {
                    append(
                        Html.fromHtml(subItem1.mainItem.description)?.subSequence(
                            0,
                            24
                        )?.toString()
                    )
                    append("...")
                }.toString() else Html.fromHtml(
                    subItem1.mainItem.description
                ).toString()
            // Only leaf children without a menu_id get a sign, and not when the parent has special
            // 1 or the child has half_half 1; a count above 0 gives "+", while 0, a negative or a
            // null count gives "-".
            if (subItem1.children.isEmpty() && subItem1.mainItem.menu_id == null) {
                if ((mainItem.special == null || mainItem.special!!.toInt() != 1) && (subItem1.mainItem.half_half == null || subItem1.mainItem.half_half!!.toInt() != 1)) {
                    string = string + color(
                        Color.BLUE,
                        if ((subItem1.mainItem.count ?: 0) > 0) "+\t\t" else "-\t\t"
                    )
                }
            }
            val name1 =
                if (subItem1.mainItem.hasOptionId() && (subItem1.mainItem.half_half == null || subItem1.mainItem.half_half!!.toInt() != 1))
                    "$spanned (${CartUtil.getOptionName(subItem1.mainItem.option_id!!.toLong())})"
                else spanned
            var name =
                if (subItem1.mainItem.half_half != null && subItem1.mainItem.half_half!!.toInt() == 1) "\u00BD $name1" else name1
            if (addPromotional && subItem1.mainItem.isExcludedFromReorder == true) string += EXCLUDED
            // The full name is cut again at 35 or more characters: a 27-character truncated
            // description plus " (Large)" is 35 characters, so it becomes its first 24 characters
            // plus "...", dropping the option name.
            if (name.length >= 35) {
                name = name.substring(0, 24) + "..."
            }
            // A child with its own children prints its name row without a sign, then one row per
            // grandchild indented by four tabs, with a sign that depends only on the grandchild's
            // count.
            if(subItem1.children.isNotEmpty()) {
                string += "$name\n\n"
                var counter2 = 1
                for (subItem2 in subItem1.children) {
                    val name2 = subItem2.mainItem.description
                    val spanned2 =
                        if (Html.fromHtml(name2).length >= 25) StringBuilder().apply {
                            append(
                                Html.fromHtml(subItem2.mainItem.description)?.subSequence(
                                    0,
                                    24
                                )?.toString()
                            )
                            append("...")
                        }.toString() else Html.fromHtml(
                            subItem2.mainItem.description
                        ).toString()

                    string = string + "\t\t\t\t" + color(
                        Color.BLUE,
                        if ((subItem2.mainItem.count ?: 0) > 0) "+" else "-"
                    ) + "\t\t"

                    if (addPromotional && subItem2.mainItem.isExcludedFromReorder == true) string += EXCLUDED
                    // Only the last grandchild of the last child ends with a single "\n", so the
                    // string has no trailing blank row.
                    string = string + (if (counter2 == subItemsSize && counter1 == listSize) "$spanned2\n" else "$spanned2\n\n")
                    counter2++
                }
            } else {
                string = string + if (counter1 == listSize) "$name\n" else "$name\n\n"
            }
            counter1++
        }
        return string
    }

    /**
     * Builds the price column for getSubItemNameString's rows in the same order and with the same
     * row endings, using each item's validPriceString.
     */
    fun getSubItemPriceString(): String {
        var s = ""
        var counter1 = 1
        for (subItem1 in children) {
            var childrenSize = subItem1.children.size
            if(subItem1.children.isNotEmpty()) {
                // A half-half child keeps its row but leaves it blank, while its grandchildren
                // still show prices.
                s += if(subItem1.mainItem.half_half == null || subItem1.mainItem.half_half!!.toInt() != 1) "${subItem1.mainItem.validPriceString}\n\n" else "\n\n"
                var counter2 = 1
                for(subItem2 in subItem1.children) {
                    s += if(counter2 == childrenSize && counter1 == children.size) "${subItem2.mainItem.validPriceString}\n" else "${subItem2.mainItem.validPriceString}\n\n"
                    counter2++
                }
            } else {
                s += if(subItem1.mainItem.half_half == null || subItem1.mainItem.half_half!!.toInt() != 1) (if(counter1 != children.size) "${subItem1.mainItem.validPriceString}\n\n" else "${subItem1.mainItem.validPriceString}\n") else if(counter1 == children.size) "\n" else "\n\n"
            }
            counter1++
        }
        return s
    }

}
