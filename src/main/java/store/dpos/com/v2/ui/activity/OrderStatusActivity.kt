/*
 * Shows one placed order (totals, items, address and ETA) and plots the store, the delivery
 * address and the driver on an embedded map. While a delivery order is not completed, it polls for
 * updates. The order comes in as an intent extra and is passed to the presenter through
 * attachView; orders come back through showOrder, which refreshes the views and markers. The map
 * arrives asynchronously, so marker requests made before onMapReady set shouldDraw, and onMapReady
 * replays them. Every drawn marker feeds one bounds builder and a counter, which decide whether
 * the camera zooms on the store or fits all points.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import dagger.android.AndroidInjection

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v1.utils.FirebaseLoggingUtil
import store.dpos.com.v2.extension.convertDateToCorrectFormat
import store.dpos.com.v2.extension.convertToETA
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.DriverGeo
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.model.cart.CartArray
import store.dpos.com.v2.model.googlemap.GoogleLatLng
import store.dpos.com.v2.ui.adapter.CartItemAdapter
import store.dpos.com.v2.ui.customview.MySupportMapFragment
import store.dpos.com.v2.ui.interfaces.HasPresenter
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.OrderStatusContract
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.TempDataMgr

class OrderStatusActivity : BaseActivity(), OrderStatusContract.View, HasPresenter, OnMapReadyCallback {
    companion object {
        /**
         * Intent extra key for the Order parcelable read in onCreate.
         */
        val BDL_ORDER = "BDL_ORDER"

        /**
         * Result codes for the caller; onCreate sets RES_DEFAULT before anything else runs.
         */
        val RES_DEFAULT = 0
        val RES_ACCESS_TOKEN_SUCCESS = 1
        val RES_ACCESS_TOKEN_FAIL = 2
    }

    @Inject lateinit var presenter: OrderStatusContract.Presenter

    @Inject lateinit var sharedPreferences: SharedPreferences

    /**
     * Starts as the intent extra, which may be null; showOrder replaces it with each order the
     * presenter delivers.
     */
    var currentOrder : Order? = null
    /**
     * Stays null until onMapReady; redrawMarkers sets shouldDraw and returns while it is null.
     */
    var googleMap : GoogleMap? = null

    /**
     * Each drawn marker position is added here and counted in bounds, and finishDrawingMarkers
     * reads both to pick the camera move; nothing shown resets them, so they accumulate for the
     * life of the activity.
     */
    var latLngBoundsBuilder = LatLngBounds.Builder()
    var bounds = 0

    /**
     * Store and delivery markers are drawn once and then reused; the driver marker is removed and
     * replaced on every driver update.
     */
    var driverMarker : Marker? = null
    var storeMarker : Marker? = null
    var deliveryMarker : Marker? = null

    var currentDriverGeo : DriverGeo? = null

    /**
     * One-shot flags so the camera moves once for the initial markers and once for the first
     * driver position; a failed camera move clears both so a later pass tries again.
     */
    var hasInitiallyZoomed = false
    var hasZoomedForDriver = false
    /**
     * Set when markers are requested before the map exists; onMapReady checks it and redraws.
     */
    var shouldDraw = false

    /**
     * pollRunnable becomes non-null when polling first starts and stays set after stopPolling, so
     * onRestart can repost it and updateViews never starts a second loop.
     */
    var pollHandler = Handler()
    var pollRunnable : Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so presenter and sharedPreferences are ready
        // before init uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_status)

        // May be null when the extra is absent; attachView receives it as it is.
        currentOrder = intent.getParcelableExtra(BDL_ORDER)

        setResult(RES_DEFAULT)

        init()
    }

    /**
     * Pending poll runs are removed so no order or driver requests continue once the screen is not
     * visible; onRestart starts them again.
     */
    override fun onStop() {
        super.onStop()
        stopPolling()
    }

    /** Back on screen, a poll loop that onStop removed runs again. */
    override fun onRestart() {
        super.onRestart()
        pollRunnable?.let { pollHandler.post(it) }
    }

    /**
     * Request code that onRequestPermissionsResult matches to resume a call.
     */
    val  MY_PERMISSION_REQUEST_PHONE = 0
    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it opens the system prompt
     * and returns false, and the call is placed later from onRequestPermissionsResult if the user
     * grants it.
     */
    private fun checkOrRequestForPhonePermission() : Boolean {
        var hasGranted = true

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            hasGranted = false

            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CALL_PHONE), MY_PERMISSION_REQUEST_PHONE )
        }

        return hasGranted
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSION_REQUEST_PHONE) {
            // An interrupted request gives empty results; only an actual grant retries callStore.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callStore()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    override fun init() {
        (supportFragmentManager.findFragmentById(R.id.fragmentMap) as? MySupportMapFragment)?.getMapAsync(this)
        (supportFragmentManager.findFragmentById(R.id.fragmentMap) as? MySupportMapFragment)?.setListener(object : MySupportMapFragment.OnTouchListener {
            override fun onTouch() {
                // Passing false lets the scroll view go on intercepting touches rather than the
                // map taking them.
                findViewById<NestedScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(false)

                showExpandedMap()
            }

        })

        findViewById<Toolbar>(R.id.toolbar).title = CurrentLocationMgr.currentLocation?.clientAccountName
        findViewById<TextView>(R.id.txtTitle).text = CurrentLocationMgr.currentLocation?.clientAccountName
        findViewById<RecyclerView>(R.id.rvOrderSummary).layoutManager = LinearLayoutManager(this)
        findViewById<Button>(R.id.btnCallStore).setOnClickListener {
            callStore()
        }

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            finish()
        }

        // The presenter gets the intent order, possibly null; results come back through showOrder
        // or orderLoadFailed.
        presenter.attachView(currentOrder)

        updateTheme()
    }

    private fun showExpandedMap() {
        val intent = Intent(this, ExpandedMapActivity::class.java)
        // Requires currentOrder to be set; the !! throws when the map is touched before any order
        // exists.
        intent.putExtra(ExpandedMapActivity.BDL_ORDER, currentOrder!!)

        startActivity(intent)
    }

    /**
     * Back only finishes, so the caller sees the default result set in onCreate.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun callStore() {
        val hasGranted = checkOrRequestForPhonePermission()

        if (hasGranted) {
            try {
                // ACTION_CALL dials at once and needs CALL_PHONE, which is why the permission
                // check runs first.
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:${CurrentLocationMgr.currentLocation?.clientPhone}")
                startActivity(callIntent)
            } catch (e: Exception) {
                // Failures to start the call are ignored.
            }
        }
    }

    override fun showOrder(order: Order) {
        currentOrder = order

        // Logged on every showOrder call, with customer id 0 when no customer is known.
        FirebaseLoggingUtil.logEvent(this, FirebaseLoggingUtil.LogType.ECOMMERCE_PURCHASE,
                currentOrder, TempDataMgr.currentCustomer?.customerId ?: 0)

        updateViews()
    }

    private fun updateViews() {
        currentOrder?.let {
            findViewById<LinearLayout>(R.id.viewOrderContainer).visible()

            val currentLocation = CurrentLocationMgr.currentLocation
            // The fee is read from preferences under the checkout key; pickup orders use an empty
            // string, which counts as 0 below.
            val deliveryFee = if (it.isPickup) "" else sharedPreferences.getString(NewCheckoutActivity.DELIVERY_KEY, "")

            findViewById<TextView>(R.id.txtAddressLabel).text = it.pickupOrDeliveryString
            findViewById<TextView>(R.id.txtStoreName).text = currentLocation?.storeName
            findViewById<TextView>(R.id.txtOrderDate).text = it.order_time?.convertDateToCorrectFormat()
            findViewById<TextView>(R.id.txtPaymentType).text = it.paymentTypeString
            // The stored delivery fee is added to a delivery order's total; an empty or non-numeric
            // value counts as 0. Example: total 20.0 and fee "4.5" show "$24.50".
            findViewById<TextView>(R.id.txtTotal).text = String.format("$%.2f", it.total + (deliveryFee.toDoubleOrNull() ?: 0.0) )

            // The fee row shows only for delivery orders with a positive fee, so a stored "0" or
            // "" hides it.
            findViewById<RelativeLayout>(R.id.viewDelivery).visibleIf(!it.isPickup && (deliveryFee.toDoubleOrNull() ?: 0.0) > 0.0)
            findViewById<TextView>(R.id.txtDeliveryFee).text = String.format("$%.2f", deliveryFee.toDoubleOrNull() ?: 0.0)

            findViewById<LinearLayout>(R.id.viewETA).visibleIf(it.requested_time != null)
            it.requested_time?.let {
                findViewById<TextView>(R.id.txtETA).text = it.convertToETA()
            }

            // items!! requires the order to carry an item list.
            findViewById<RecyclerView>(R.id.rvOrderSummary).adapter = CartItemAdapter(CartArray.getParentedItemsWithHalfHalf(it.items!!), null)

            if (it.isPickup) {
                findViewById<TextView>(R.id.txtAddress).text = currentLocation?.completeAddress
            }
            else {
                findViewById<TextView>(R.id.txtAddress).text = it.delivery_address
                if (!it.order_status.isNullOrBlank()) {
                    findViewById<TextView>(R.id.txtOrderStatus).text = it.order_status
                }
                // Only delivery orders poll, and only while not completed and no loop has been
                // started yet.
                if (!it.isCompleted && pollRunnable == null) {
                    startPolling()
                }
            }
            // Runs for pickup orders too; with no delivery marker, only the store is drawn.
            redrawMarkers()
        }
    }

    private fun startPolling() {
        // Each run requests fresh data and then reposts itself 5000 ms later, so the loop
        // continues until stopPolling removes the pending post.
        pollRunnable = Runnable {
            pollStatus()
            pollHandler.postDelayed(pollRunnable, 5000)
        }

        pollHandler.post(pollRunnable)
    }

    /**
     * Nothing is requested while no order is held; the driver lookup uses the order's
     * transaction_id.
     */
    private fun pollStatus() {
        currentOrder?.let {
            presenter.loadLatestOrder(true)
            presenter.loadDriverInfo(it.transaction_id)
        }
    }

    /**
     * Removes pending posts but keeps pollRunnable, so onRestart can resume the same loop.
     */
    override fun stopPolling() {
        pollRunnable?.let {
            pollHandler.removeCallbacks(it)
        }
    }

    /**
     * After the first draw, store and delivery markers come from the cached fields. Without a
     * known driver position, the first pass moves the camera once.
     */
    private fun redrawMarkers() {
        if (googleMap == null) {
            shouldDraw = true
            return
        }

        storeMarker = drawStoreMarker()
        deliveryMarker = drawDeliveryMarker()
        currentDriverGeo?.let {
            drawDriverDetails(it)
        } ?: run {
            if (!hasInitiallyZoomed) {
                hasInitiallyZoomed = true
                finishDrawingMarkers()
            }
        }
    }

    /**
     * Each driver position replaces the previous marker, and only the first one triggers a camera
     * fit.
     */
    override fun drawDriverDetails(driverGeo: DriverGeo) {
        currentDriverGeo = driverGeo
        driverMarker?.remove()
        driverMarker = drawMarker(driverGeo.latLng, "Driver", driverGeo.driverName, R.drawable.ic_driver)

        if (!hasZoomedForDriver) {
            hasZoomedForDriver = true
            finishDrawingMarkers()
        }
    }

    /**
     * Example: only the store drawn gives bounds 1, so the camera zooms to 15 on the store
     * location; store plus delivery gives bounds 2, so it fits both with 100 px padding; with 0
     * the camera does not move. If the move throws, both flags are cleared so the next marker pass
     * or driver update retries.
     */
    private fun finishDrawingMarkers() {
        try {
            if (bounds == 1) {
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(CurrentLocationMgr.currentLocation?.latLng, 15f))
            } else if (bounds > 1) {
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 100) )
            }
        }
        catch (e : Exception) {
            hasInitiallyZoomed = false
            hasZoomedForDriver = false
        }
    }

    /**
     * Presenter callback with coordinates for an address that had none. isStore picks the title,
     * icon and which cached marker field is filled.
     */
    override fun drawMarkerFromGoogle(googleLatLng: GoogleLatLng, isStore: Boolean) {
        val currentLocation = CurrentLocationMgr.currentLocation
        // storeName!! requires a current location with a store name.
        val title = if(isStore) currentLocation?.storeName!! else "Home"
        val snippet = if (isStore) currentLocation?.completeAddress else "Home Address"
        val bitmap = if (isStore) R.drawable.ic_store else R.drawable.ic_your_address

        if (isStore) storeMarker = drawMarker(LatLng(googleLatLng.lat, googleLatLng.lng), title, snippet, bitmap)
        else deliveryMarker = drawMarker(LatLng(googleLatLng.lat, googleLatLng.lng), title, snippet, bitmap)
    }

    /**
     * Returns the cached marker, or else draws from the order's coordinates. An exact 0.0/0.0
     * counts as missing, so the presenter is asked to look up the address, and the marker arrives
     * later through drawMarkerFromGoogle.
     */
    private fun drawDeliveryMarker() : Marker? {
        if (deliveryMarker != null) {
            return deliveryMarker
        }

        currentOrder?.let {
            if (!it.isPickup) {
                if (it.lat == 0.0 && it.lng == 0.0) {
                    presenter.getGoogleLatLng(it.delivery_address!!, false)
                    return null
                }
                else {
                    return drawMarker(it.latLng, "Delivery Address", it.delivery_address, R.drawable.ic_your_address)
                }
            }
        }

        return null
    }

    /**
     * Same pattern for the store; a null latLng skips the lookup, and drawMarker then returns
     * null.
     */
    private fun drawStoreMarker() : Marker? {
        if (storeMarker != null) {
            return storeMarker
        }

        val currentLocation = CurrentLocationMgr.currentLocation
        if (currentLocation != null) {
            val latLng = currentLocation.latLng
            if (latLng != null) {
                if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
                    presenter.getGoogleLatLng(currentLocation.completeAddress, true)
                    return null
                }
            }
        }
        return drawMarker(currentLocation?.latLng, currentLocation?.storeName, currentLocation?.completeAddress, R.drawable.ic_store)
    }

    /**
     * Rejects a null position and the exact 0.0/0.0 pair only; for example (0.0, 151.2) is still
     * drawn. Each drawn position extends the bounds builder and its count.
     */
    private fun drawMarker(latLng: LatLng?, title: String?, details: String?, resource: Int) : Marker? {
        latLng?.let {
            if (latLng.latitude != 0.0 || latLng.longitude != 0.0) {
                val bitmap = buildBitmap(resource)
                val markerOptions = MarkerOptions()
                markerOptions.position(latLng)
                        .title(title)
                        .icon(buildBitmap(resource))
                markerOptions.icon(bitmap)

                details?.let {
                    markerOptions.snippet(details)
                }

                latLngBoundsBuilder.include(latLng)
                bounds++

                return googleMap?.addMarker(markerOptions)
            }
        }

        return null
    }

    /**
     * Scales the drawable to 70x70 pixels; the cast requires a bitmap drawable resource.
     */
    private fun buildBitmap(bitmapResource : Int) : BitmapDescriptor {
        val d = resources.getDrawable(bitmapResource) as BitmapDrawable
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(d.bitmap, 70, 70, false))
    }

    /**
     * The retry prompt appears only when no order is held at all; a failed refresh of a shown
     * order changes nothing.
     */
    override fun orderLoadFailed() {
        if (currentOrder == null) {
            showRetry()
        }
    }

    private fun showRetry() {
        // Yes calls attachView again without an order argument, and No closes the screen; the
        // dialog cannot be dismissed any other way.
        with(AlertDialog.Builder(this)) {
            setMessage(R.string.something_went_wrong_try_again)
            .setPositiveButton(R.string.yes) { _, _ ->
                presenter.attachView()
            }
                .setNegativeButton(R.string.no) { _, _ ->
                    finish()
                }
                .setCancelable(false)
            create().show()
        }
    }

    /**
     * Posted with a delay by showLoadingIndicator and removed by hideLoadingIndicator, so loads
     * that finish quickly never show it.
     */
    private val showLoader = Runnable {
        val loader = findViewById<ProgressBar>(R.id.pbLoader)
        loader?.visible()
    }

    override fun showLoadingIndicator() {
        val loaderView = findViewById<ProgressBar>(R.id.pbLoader)

        // The loader is made visible 100 ms after the request rather than at once, unless
        // hideLoadingIndicator comes first.
        loaderView.postDelayed(showLoader, 100)
    }

    /**
     * Removing the pending runnable before hiding keeps the loader hidden when the load ends
     * within 100 ms.
     */
    override fun hideLoadingIndicator() {
        val loader = findViewById<ProgressBar>(R.id.pbLoader)
        loader?.removeCallbacks(showLoader)
        loader?.gone()
    }

    override fun getPresenter(): BaseContract.Presenter = presenter

    /**
     * Restyles the toolbar, title and close icon for the current location.
     */
    override fun updateTheme() {
        CurrentLocationMgr.setToolbarTheme(findViewById(R.id.toolbar))
        CurrentLocationMgr.setTextViewTheme(findViewById(R.id.txtTitle))
        CurrentLocationMgr.setImageViewTheme(findViewById(R.id.imgClose))
    }

    /**
     * The map-loaded callback tries the camera move again once the map has rendered, since moves
     * attempted earlier may have failed. A pending shouldDraw replays the marker drawing requested
     * before the map existed.
     */
    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        googleMap?.setOnMapLoadedCallback {
            finishDrawingMarkers()
        }
        googleMap?.uiSettings?.isCompassEnabled = true
        googleMap?.uiSettings?.isZoomControlsEnabled = false //Don't show zoom options in small map

        if (shouldDraw) {
            redrawMarkers()
        }
    }

}
