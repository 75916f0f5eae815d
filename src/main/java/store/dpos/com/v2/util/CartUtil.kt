/*
 * Holds the shopping cart as process-wide mutable state and keeps it in step with a server that
 * reprices it. Local edits such as adding items or tips, removing entries, or changing address,
 * page or payment type first adjust the item list and running total. Then validateCartWithAction
 * posts the cart array JSON and replaces the whole cart with the server's reply, reporting through
 * CartCallback. Reorder, loyalty redemption and promo codes also go through menuHttp, and no
 * request is made while it is null. Any reference to the old Cart or its items goes stale after
 * each successful validation.
 */
package store.dpos.com.v2.util

import android.content.Context
import android.text.Html
import android.util.Log

import com.google.gson.Gson
import com.vicpin.krealmextensions.queryFirst

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import store.dpos.com.v1.utils.FirebaseLoggingUtil
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.model.cart.Cart
import store.dpos.com.v2.model.cart.CartArray
import store.dpos.com.v2.model.cart.CartCustomer
import store.dpos.com.v2.model.cart.CartItem
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.model.customer.CustomerAddress
import store.dpos.com.v2.model.loyalty.program.LoyaltyProgram
import store.dpos.com.v2.model.loyalty.program.RedeemLoyalty
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.model.menu.PromoCodeResponse
import store.dpos.com.v2.ui.activity.NewCheckoutActivity
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment

object CartUtil {

    val TAG: String = "CartUtil"

    /**
     * Must be set before validation, reorder, redeem or promo calls; while null, the safe calls
     * send nothing and the request callbacks never fire.
     */
    var menuHttp: MenuHttp? = null
    /**
     * Sorted in place by PLU the first time getUpsellItem sees more than one entry.
     */
    var upsell: ArrayList<OOMenuItem>? = null
    var hasUpsellShown = false
    var hasPromptShown = false
    /**
     * Copied onto every driver's tip item, so the server can tell tips from other lines.
     */
    var driver_plu: String? = null

    var cartCustomer: CartCustomer? = null
    /**
     * Replaced wholesale by updateCartFromCloud after each successful validation.
     */
    var cart: Cart = Cart()

    val gson = Gson()
    private val ACTION_DELETE = "delete"
    /**
     * Caches option names by option id; the first name stored for an id is kept, and this object
     * never clears it.
     */
    var itemOptionMap: HashMap<Long, String> = HashMap()

    /**
     * Leaves cartCustomer as it was, usually null, when no customer is signed in.
     */
    private fun buildCartCustomer() {
        val customer: Customer? = TempDataMgr.currentCustomer
        if (customer != null)
            cartCustomer = CartCustomer(customer.customerId, customer.email,
                    customer.phoneNumber, customer.deliveryStreet, customer.deliverySuburb)

    }

    /**
     * Leaves upsell, driver_plu and itemOptionMap untouched.
     */
    fun resetCart() {
        cartCustomer = null
        cart = Cart()
        hasUpsellShown = false
        hasPromptShown = false
    }

    fun resetDefaultPayment() {
        TempDataMgr.hasValidToken = false
        TempDataMgr.hasPaymentTypeReselected = false
        NewCheckoutActivity.paymentMethod = null
        NewCheckoutActivity.dropInResult = null
    }

    /**
     * Returns the lowest-PLU upsell item not yet in the cart. For example, upsell PLUs B and A
     * with A already in the cart sort to A, B, so B is returned. If the item list is null, no item
     * qualifies and the result is null.
     */
    fun getUpsellItem(): OOMenuItem? {
        if (upsell == null || upsell!!.isEmpty())
            return null

        if (upsell != null && upsell!!.size > 1) {
            upsell!!.sortBy { it.PLU }
        }
        for (oomenu in upsell!!) {
            val cartItemList = cart.cart_array.items?.filter { it.plu == oomenu.PLU }
            if (cartItemList?.isEmpty() == true) {
                return oomenu
            }
        }
        return null
    }

    /**
     * A negative total is shown as 0 before the delivery fee is added, and a missing or
     * unparseable fee counts as 0. For example, a total of -2.5 with a fee of "4.00" gives 4.0.
     */
    fun getTotalPriceForView(): String {
        var cartTotal = cart.cart_array.total
        if (cartTotal < 0)
            cartTotal = 0.0
        var cartFinalTotal: Double = cartTotal + (cart.delivery_fee?.toDoubleOrNull() ?: 0.0)
        return cartFinalTotal.toPriceString()
    }

    /**
     * Sums only top-level main items, skipping discounts; a null count adds 0.
     */
    fun getQtyForView(): Int {
        var cartQty = 0
        cart.cart_array.parentedItemsWithHalfHalf.filterNot { it.mainItem.isDiscount }
                .forEach {
                    cartQty += it.mainItem.count ?: 0
                }
        return cartQty
    }



    /**
     * If no customer can be built, the address is dropped, but validation still runs.
     */
    fun updateSelectedAddress(address: CustomerAddress, cartCallback: CartCallback?) {
        if (cartCustomer == null)
            buildCartCustomer()

        cartCustomer?.deliveryStreet = address.customer_street_name
        cartCustomer?.deliverySuburb = address.customer_suburb

        validateCart(cartCallback)
    }

    /**
     * Simulates removing the entry with this cart_id and reports whether any other deal with a
     * positive min_order would then fall below its minimum. Only two child levels are summed.
     */
    fun hasDealToRemove(cartId: String): Boolean {
        var cartTotalAmt = cart.cart_array.total
        var dealMins = ArrayList<DealMin>()

        // The entry being removed is never added to dealMins because of the if/else, so only the
        // remaining deals are checked.
        cart.cart_array.parentedItemsWithHalfHalf.forEach { parentedItem ->
            if (parentedItem.mainItem.cart_id == cartId) {
                // it's the deal we're removing, deduct total
                cartTotalAmt -= parentedItem.mainItem.totalPrice
                parentedItem.children.forEach { firstLevelChild ->
                    cartTotalAmt -= firstLevelChild.mainItem.totalPrice
                    firstLevelChild.children.forEach { secondLevelChild ->
                        cartTotalAmt -= secondLevelChild.mainItem.totalPrice
                    }
                }
            } else if (parentedItem.mainItem.special == 1 && parentedItem.mainItem.min_order ?: 0.0 > 0) {
                // it's a selected deal, we might remove it
                var dealTotal = parentedItem.mainItem.totalPrice
                parentedItem.children.forEach { firstLevelChild ->
                    dealTotal += firstLevelChild.mainItem.totalPrice
                    firstLevelChild.children.forEach { secondLevelChild ->
                        dealTotal += secondLevelChild.mainItem.totalPrice
                    }
                }
                dealMins.add(DealMin(parentedItem.mainItem.min_order!!, dealTotal))
            }
        }

        // Each deal's own total is excluded from the remaining cart total. For example, a total of
        // 50, minus 20 removed, leaves 30; a deal with min 25 and its own total 10 has 20 left,
        // and 25 > 20 returns true.
        if (dealMins.isNotEmpty()) {
            // check if any selected deals will fail their minimum order rule, if it's removed
            dealMins.forEach { dealMin ->
                if (dealMin.min_order > (cartTotalAmt - dealMin.total)) {
                    return true
                }
            }
        }


        return false
    }


    /**
     * Nothing is appended if the item list is null, yet the totals still grow and validation still
     * runs.
     */
    fun addItemsToCart(context: Context?, items: List<CartItem>, cartCallback: CartCallback?) {
        cart.cart_array.items?.addAll(items)
        items.forEach {
            FirebaseLoggingUtil.logEvent(context, FirebaseLoggingUtil.LogType.ADD_TO_CART, it, TempDataMgr.currentCustomer?.customerId
                    ?: 0)
        }
        updateItemsFromCart(items, true, cartCallback)
    }

    /**
     * Builds the tip from a blank menu item; a null tip is passed on as the price.
     */
    fun addDriverTip(context: Context, tip: Double?, cartCallback: CartCallback?) {
        val driverItem = OOMenuItem().convertToCartItem()
        driverItem.count = 1
        driverItem.description = "Driver's Tip"
        driverItem.plu = driver_plu
        driverItem.drivers_tip = "1"
        driverItem.price = tip
        addItemsToCart(context, arrayListOf(driverItem), cartCallback)
    }

    /**
     * An id already present keeps its first name.
     */
    fun addOptionToMap(id: Long, optionName: String) {
        if (!itemOptionMap.containsKey(id))
            itemOptionMap[id] = optionName
    }

    /**
     * Looks the option up in Realm and caches nothing when there is no match or the name is null.
     */
    fun addOptionToMap(id: Long) {
        if (!itemOptionMap.containsKey(id)) {
            OOMenuItemOption().queryFirst { equalTo("id", id) }?.item_name?.let {
                itemOptionMap[id] = it
            }
        }
    }

    /**
     * Returns an empty string for ids never cached.
     */
    fun getOptionName(id: Long): String {
        if (itemOptionMap.containsKey(id)) {
            return itemOptionMap[id].orEmpty()
        }
        return ""
    }

    /**
     * Here the total is recomputed from the remaining list, rather than subtracted as in
     * updateCartAndTotal.
     */
    private fun removeDiscountFromCart(discountItem: CartItem, cartCallback: CartCallback?) {
        cart.cart_array.items!!.remove(discountItem)
        cart.cart_array.recountTotal()
        validateCartWithAction(ACTION_DELETE, cartCallback)
    }

    /**
     * Clearing loyaltyProgram lets redeemLoyalty accept a new reward.
     */
    private fun removeLoyaltyFromCart(rewardItem: CartItem, cartCallback: CartCallback?) {
        cart.cart_array.loyaltyProgram = null
        cart.cart_array.items!!.remove(rewardItem)
        cart.cart_array.recountTotal()
        validateCartWithAction(ACTION_DELETE, cartCallback)
    }


    /**
     * Matches entries whose cart_id, parent_id or sub_id equals cartId. A single match that is a
     * loyalty reward or discount takes its own removal path.
     */
    fun removeItemFromCart(cartId: String?, cartCallback: CartCallback?) {

        val cartItemsToDelete = ArrayList<CartItem>()

        val cartItems = cart.cart_array.items!!.filter { it.parent_id == cartId || it.cart_id == cartId || it.sub_id == cartId }

        if (cartItems.size == 1) {
            if (cartItems[0].loyalty_reward == "1") {
                removeLoyaltyFromCart(cartItems[0], cartCallback)
                return
            }
            if (cartItems[0].is_discount() == "1") {
                removeDiscountFromCart(cartItems[0], cartCallback)
                return
            }
        }

        cartItemsToDelete.addAll(cartItems)

        // Adds only direct children of each matched entry, with no duplicates.
        cartItems.forEach { cartMainItem ->
            cart.cart_array.items!!.filter { it.parent_id == cartMainItem.cart_id }.forEach { childItem ->
                if (!cartItemsToDelete.contains(childItem))
                    cartItemsToDelete.add(childItem)
            }
        }

        cart.cart_array.items!!.removeAll(cartItemsToDelete)

        // The removed entries drive the amount taken off the total, so it must run after they are
        // collected.
        updateItemsFromCart(cartItemsToDelete, false, cartCallback)
    }

    /**
     * For example, items priced 10 (discountable) and 5 (not discountable) give 15 with
     * includeToDiscount false, so all 15 counts as non-discount. Items whose price is excluded add
     * nothing.
     */
    fun updateItemsFromCart(items: List<CartItem>, isAddingItems: Boolean, cartCallback: CartCallback?) {
        var newItemsTotal = 0.0
        var includeToDiscount = true
        items.forEach {
            // priced items add to the total; a single non-discountable one keeps the total out of the discount
            if (it.shouldIncludePrice()) {
                newItemsTotal += it.totalPrice
                if (!it.isDiscountable)
                    includeToDiscount = false
            }
        }
        updateCartAndTotal(newItemsTotal, includeToDiscount, isAddingItems, cartCallback)
    }

    /**
     * Adding validates without an action, while removal sends "delete" to the server.
     */
    private fun updateCartAndTotal(newItemsTotal: Double, includeToDiscount: Boolean, isAddingItems: Boolean, cartCallback: CartCallback?) {


        if (isAddingItems) {
            cart.cart_array.addToTotal(newItemsTotal, includeToDiscount)
        } else {
            cart.cart_array.removeTotal(newItemsTotal, includeToDiscount)
        }
        if (isAddingItems)
            validateCart(cartCallback)
        else
            validateCartWithAction(ACTION_DELETE, cartCallback)

    }

    fun updateCartFromCloud(cloudCart: Cart) {
        cart = cloudCart
    }

    /**
     * Mutates the incoming array so the local loyalty program survives the replacement.
     */
    fun updateCartArrayFromCloudWithLoyalty(cart: CartArray) {
        cart.loyaltyProgram = this.cart.cart_array.loyaltyProgram
        this.cart.cart_array = cart
    }

    fun updateCartArrayFromCloud(cart: CartArray) {
        this.cart.cart_array = cart
    }

    fun getCartJSON(): String {
        return gson.toJson(cart)
    }

    /**
     * Sets a null special to 0 on every item before serializing. Each validation and log call does
     * this again.
     */
    fun getCartArrayJSON(): String {
        cart.cart_array.items!!.forEach {
            if (it.special == null)
                it.special = 0
        }
        return gson.toJson(cart.cart_array)
    }

    /**
     * Counts matching entries, not their quantities.
     */
    fun getAddedDealCount(plu: String?): Int {
        return cart.cart_array.items!!.filter { it.plu == plu }.size
    }

    fun getCartTotal(): Double {
        return cart.cart_array.total
    }

    /**
     * Returns null when no customer is signed in.
     */
    fun getCartUserJsonString(): String? {
        if (cartCustomer == null)
            buildCartCustomer()
        return if (cartCustomer != null) gson.toJson(cartCustomer) else null
    }

    /**
     * On success the server cart replaces the local one before onSuccess runs. On error, a null
     * message reaches onError as "null" through the string concatenation.
     */
    private fun validateCartWithAction(action: String?, cartCallback: CartCallback?) {
        logCartArray()

        // A page set by the caller (browse or checkout) is kept; otherwise checkout is sent.
        cart.page = cart.page ?: "checkout"
        menuHttp?.validateCart(getCartArrayJSON(), CurrentLocationMgr.clientCode,
                PickupDeliveryFragment.selectionString, cart.page, cart.payment_type, getCartUserJsonString(), action)
                ?.defaultSubscribeAndObserve()
                ?.subscribe(Consumer { cloudCart: Cart ->
                            updateCartFromCloud(cloudCart)
                            cartCallback?.onSuccess()
                        },
                        Consumer { error ->
                            cartCallback?.onError(error.message + "")
                            error.printStackTrace()
                        })


    }

    fun checkFreeItem(): Boolean {
        return cart.hasFreeDealItem()
    }

    /**
     * Long JSON is logged in 4000-character chunks. For example, length 9000 gives splitCount 2
     * and chunks 0–4000, 4000–8000 and 8000–9000. A length that is an exact multiple of 4000 logs
     * a final empty chunk.
     */
    private fun logCartArray() {
        val cartJson = getCartArrayJSON()
        if (cartJson.length > 500) {
            Log.v(TAG, "cartJson.length = " + cartJson.length)
            val splitCount = cartJson.length / 4000
            var i = 0
            while (i <= splitCount) {
                if (4000 * (i + 1) >= cartJson.length) {
                    val substringCart = cartJson.substring(4000 * i)
                    Log.v(TAG, "chunk " + i + " of " + splitCount + ":" + substringCart)
                } else {
                    val substringCart = cartJson.substring(4000 * i, 4000 * (i + 1))
                    Log.v(TAG, "chunk " + i + " of " + splitCount + ":" + substringCart)
                }
                i++
            }

        } else {
            Log.d(TAG, "cart arr: " + cartJson)
        }
    }

    fun validateCart(cartCallback: CartCallback?) {
        validateCartWithAction(null, cartCallback)
    }

    /**
     * CARD maps to "credit" and every other method to "cash". Setting the page also overrides any
     * earlier "browse".
     */
    fun updatePaymentType(paymentMethod: NewCheckoutActivity.PaymentMethod, cartCallback: CartCallback?) {
        cart.payment_type = if (paymentMethod == NewCheckoutActivity.PaymentMethod.CARD) "credit" else "cash"
        cart.page = "checkout"
        validateCart(cartCallback)
    }

    /**
     * Clears the payment type so the server sees no payment choice on the browse page.
     */
    fun goBackToBrowse(cartCallback: CartCallback?) {
        cart.payment_type = null
        cart.page = "browse"
        validateCart(cartCallback)
    }

    fun goToCheckout(cartCallback: CartCallback?) {
        cart.page = "checkout"
        validateCart(cartCallback)
    }

    /**
     * The returned array replaces the local one without keeping loyalty, then a second validation
     * runs. onSuccess fires only after that validation succeeds.
     */
    fun reorder(orderId: Long, cartCallback: CartCallback?) {
        menuHttp?.reorder(TempDataMgr.accessToken, CurrentLocationMgr.clientId, CartUtil.getCartArrayJSON(), orderId)
                ?.defaultSubscribeAndObserve()
                ?.doOnTerminate(Action {
                    Log.d(TAG, "reorder finished")
                })
                ?.subscribe(Consumer { cartArray: CartArray ->
                            updateCartArrayFromCloud(cartArray)
                            validateCart(cartCallback)
                        },
                        Consumer { error ->
                            cartCallback?.onError(error.message + "")
                            error.printStackTrace()
                        })
    }


    /**
     * Only one reward is allowed at a time; that rejection is the only path that passes true to
     * onRequestFinish.
     */
    fun redeemLoyalty(tokens: String, loyaltyCallback: LoyaltyCallback) {
        if (cart.cart_array.loyaltyProgram != null) {
            loyaltyCallback.showMessage("An existing loyalty reward is already added")
            loyaltyCallback.onRequestFinish(true)
            return
        }
        //remove trailing underscore
        val tokenString = tokens.removeSuffix("_")
        menuHttp?.redeemLoyalty(TempDataMgr.accessToken, CurrentLocationMgr.clientId, PickupDeliveryFragment.selectionString, tokenString)
                ?.defaultSubscribeAndObserve()
                ?.subscribe(Consumer { reward: RedeemLoyalty ->
                            loyaltyCallback.onRequestFinish(false)
                            // If the reply has no program, the request finishes without a
                            // selection being shown.
                            reward.program?.let { loyaltyCallback.showSelection(it, reward.items.orEmpty()) }
                        },
                        Consumer { error ->
                            loyaltyCallback.showMessage("" + error.message)
                            loyaltyCallback.onRequestFinish(false)
                        })
    }

    /**
     * A blank code is rejected before any request. doOnTerminate calls onRequestFinish once for
     * both success and error.
     */
    fun applyPromocode(promocode: String, context: Context, promoCodeCallback: PromoCodeCallback) {
        if (promocode.isBlank()) {
            promoCodeCallback.onRequestFinish()
            promoCodeCallback.showPromoCodeMessage("Please enter a promocode")
            return
        }
        menuHttp?.checkPromoCode(promocode, CartUtil.getCartArrayJSON(), CurrentLocationMgr.clientId, PickupDeliveryFragment.selectionString, TempDataMgr.customerId)
                ?.defaultSubscribeAndObserve()
                ?.doOnTerminate(Action { promoCodeCallback.onRequestFinish() })
                ?.subscribe(
                        Consumer { apiResponse: PromoCodeResponse ->
                            if (apiResponse.hasErrors()) {
                                promoCodeCallback.showPromoCodeMessage("" + Html.fromHtml(apiResponse.message))
                            } else if (apiResponse.isCartArray) {

                                val cartArray = apiResponse.cart_array
                                CartUtil.updateCartArrayFromCloud(cartArray!!)

                                // The replaced array is validated so the server reprices it before
                                // the UI is told the cart changed.
                                CartUtil.validateCart(object : CartUtil.CartCallback {
                                    override fun onSuccess() {
                                        promoCodeCallback.onCartUpdated()
                                        // The code's own message is skipped when a notification
                                        // will be shown instead.
                                        if (!apiResponse.hasNotification()) {
                                            promoCodeCallback.showPromoCodeMessage(apiResponse.getCartArrayMessage(promocode))
                                        }
                                    }

                                    override fun onError(error: String) {
                                        promoCodeCallback.showNotif("" + Html.fromHtml(error))
                                    }
                                })
                            } else if (apiResponse.isDeal) {
                                PromocodeUtil.showDeal(context, apiResponse.deal!!, promocode, apiResponse.single_promo_code)
                            } else if (apiResponse.isOptionItem) {
                                PromocodeUtil.showItemOptions(context, apiResponse.item!!, promocode, apiResponse.single_promo_code)
                            }
                            // Runs for every branch, including errors, and appears before the
                            // asynchronous cart-array validation finishes.
                            if (apiResponse.hasNotification()) {
                                promoCodeCallback.showNotif("" + Html.fromHtml(apiResponse.notification!!))
                            }
                        },
                        Consumer { error ->
                            promoCodeCallback.showPromoCodeMessage("" + Html.fromHtml(error.message))
                        })
    }


    /**
     * Pairs a deal's minimum order with that deal's own total, for hasDealToRemove.
     */
    class DealMin(var min_order: Double, var total: Double)


    /**
     * Receives the outcome of each server validation; onError gets the error message text.
     */
    interface CartCallback {
        fun onSuccess()
        fun onError(error: String)
    }

    /**
     * showMessage reports rejections and errors, and showSelection offers the reward items.
     */
    interface LoyaltyCallback {
        fun showMessage(message: String)
        fun showSelection(loyaltyProgram: LoyaltyProgram, menuList: List<OOMenuItem>)
        fun onRequestFinish(showCart: Boolean)
    }

    /**
     * onCartUpdated fires only after a promo cart array has been validated successfully.
     */
    interface PromoCodeCallback {
        fun onCartUpdated()
        fun onRequestFinish()
        fun showPromoCodeMessage(message: String)
        fun showNotif(message: String)
    }


}
