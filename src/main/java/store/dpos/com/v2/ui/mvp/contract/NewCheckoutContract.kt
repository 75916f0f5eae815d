/*
 * Declares the calls between a checkout screen and its presenter. The presenter loads order times
 * and customer addresses, gets payment client tokens, checks promo codes, places the order and
 * looks up map coordinates. The view answers each of these through loader, retry, list, dialog and
 * marker methods. Order times and addresses each have a show and hide loader pair and a retry
 * toggle, so the view can show a request that is in flight or one that has failed.
 */
package store.dpos.com.v2.ui.mvp.contract

import android.content.Context
import store.dpos.com.v2.api.response.OrderTimeListResponse
import store.dpos.com.v2.model.customer.CustomerAddress
import store.dpos.com.v2.model.googlemap.GoogleLatLng
import store.dpos.com.v2.ui.activity.NewCheckoutActivity

interface NewCheckoutContract {
    interface View : BaseContract.View {
        fun showAlert()
        fun hideRequestTime()
        fun updateTimeRetry(show: Boolean)
        fun showTimeLoader()
        fun hideTimeLoader()
        fun updateDateList(orderTimeList: OrderTimeListResponse)
        fun showAddresses(addresses: List<CustomerAddress>)
        fun showNoAddressAvailable()
        fun updateAddressRetry(show: Boolean)
        fun showAddressLoader()
        fun hideAddressLoader()
        fun loadDefaultPaymentMethod(clientToken: String)
        fun resetPaymentMethod()
        fun showDropIn(clientToken: String)
        fun showLoadingScreen(message: String)
        fun hideLoadingScreen()
        fun finishOrdering(success: Boolean)
        fun showConfirmationFail()
        fun resetPromocode()
        fun reloadData()
        fun showDialog(message: String)
        fun updateDeliveryFee()
        fun drawMarkerFromGoogle(latLng: GoogleLatLng, isStore: Boolean)
    }

    interface Presenter : BaseContract.Presenter {
        fun loadOrderTime()
        fun checkAddresses()
        /**
         * The onFinish callback takes no arguments and returns nothing; when it runs is up to the
         * implementation.
         */
        fun selectPaymentMethod(paymentMethod: NewCheckoutActivity.PaymentMethod, onFinish: () -> Unit)
        fun generateClientTokenForDefaultPayment()
        fun generateClientToken()
        fun loadAddresses()
        /**
         * The nonce, address id and future date are nullable, so an order can be placed without
         * them; notes and order time are always passed as strings.
         */
        fun processOrder(paymentMethod: String, nonce: String?, orderNotes: String, addressId: Int?, orderTime: String, futureDate: String?)
        fun checkPromocode(promocode: String, context: Context)
        fun updateAddress(address: CustomerAddress)
        fun deleteItem(cartId: String?)
        fun getGoogleLatLng(address: String, isStore: Boolean)
    }
}
