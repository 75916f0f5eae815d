/*
 * The first screen, where the user can either sign up or continue as a guest. Continuing as a
 * guest sets a guest customer. If no store has been chosen yet, the account's stores are
 * downloaded, saved and the first one is made current before MainActivity opens. The download's
 * subscription is kept so that onDestroy can dispose of it.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.os.Bundle

import com.vicpin.krealmextensions.saveAll

import dagger.android.AndroidInjection

import io.reactivex.disposables.Disposable

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_login.*

import store.dpos.com.R
import store.dpos.com.v2.OOApplication
import store.dpos.com.v2.api.StoreLocationHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.GeofenceUtil
import store.dpos.com.v2.util.TempDataMgr

/** The start screen: continue as a guest or sign up. After a crash it says that something went wrong. */
class LoginActivity : BaseActivity() {
    @Inject lateinit var storeLocationHttp: StoreLocationHttp
    private var disposable: Disposable? = null

    companion object {
        const val BDL_IS_CRASHED = "BDL_IS_CRASHED"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        init()
    }

    override fun init() {
        // The crash notice shows only when the launcher sets BDL_IS_CRASHED to true; by default it
        // is hidden.
        txtCrashed.visibleIf(intent.getBooleanExtra(BDL_IS_CRASHED, false))
        btnGuest.setOnClickListener { continueAsGuest() }
        btnSignUp.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
    }

    override fun updateTheme() {}

    private fun continueAsGuest() {
        // The guest customer is set before either path, so MainActivity always finds a current
        // customer.
        TempDataMgr.currentCustomer = Customer(isGuest = true)
        // A store that is already current skips the download entirely.
        if (CurrentLocationMgr.currentLocation != null) {
            openMain()
            return
        }
        // No store yet: download the account's stores and make the first one current.
        showLoadingIndicator(R.string.login_loading_stores)
        // Kept so that leaving the screen during the download disposes of the request.
        disposable = storeLocationHttp.getStoreLocations(OOApplication.getAccountId())
                .defaultSubscribeAndObserve()
                .subscribe({ (storeLocations) ->
                    hideLoadingIndicator()
                    // Geofences are registered before the empty check, so this call also receives
                    // an empty list.
                    GeofenceUtil.addGeofences(storeLocations)
                    if (storeLocations.isEmpty()) {
                        showMessage(R.string.login_no_store)
                    } else {
                        // The downloaded stores are saved locally before the first one becomes
                        // current.
                        storeLocations.saveAll()
                        CurrentLocationMgr.currentLocation = storeLocations[0]
                        openMain()
                    }
                }, { e ->
                    hideLoadingIndicator()
                    // A failed download leaves the user on this screen with the error's message.
                    showMessage(e.message)
                })
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing means Back from the main screen does not return here.
        finish()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
