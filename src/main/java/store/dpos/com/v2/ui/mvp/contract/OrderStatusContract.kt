/*
 * Declares how an order status screen and its presenter talk. The presenter loads the order, the
 * driver details and map coordinates, and the view draws them, can stop polling and can set an
 * activity result.
 */
package store.dpos.com.v2.ui.mvp.contract

import store.dpos.com.v2.model.DriverGeo
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.model.googlemap.GoogleLatLng

interface OrderStatusContract {
    interface View : BaseContract.View {
        fun showOrder(order: Order)
        fun orderLoadFailed()
        fun drawDriverDetails(driverGeo: DriverGeo)
        fun drawMarkerFromGoogle(googleLatLng: GoogleLatLng, isStore: Boolean)
        fun stopPolling()
        /** Met by Activity.setResult(int). */
        fun setResult(resultCode: Int)
    }

    interface Presenter : BaseContract.Presenter {
        /**
         * This overload takes the order, which may be null, alongside the base attachView.
         */
        fun attachView(order: Order?)
        fun loadLatestOrder(isUpdate: Boolean)
        fun loadDriverInfo(ooTransactionId: String?)
        fun getGoogleLatLng(address: String, isStore: Boolean)
    }
}
