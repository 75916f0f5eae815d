/*
 * Collects a customer's delivery address in the registration flow and hands it to the host
 * RegisterActivity's presenter for the UPDATE_ADDRESS step. init first shows an empty street list,
 * which makes the typed fields visible. It then loads the current store's streets, and on success
 * a spinner replaces the typed street, suburb and postcode. The loaded list is kept in streets so
 * next can map the spinner position back to a StoreStreet.
 */
package store.dpos.com.v2.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import dagger.android.support.AndroidSupportInjection

import io.reactivex.disposables.Disposable

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_register_address.*

import store.dpos.com.R
import store.dpos.com.v2.api.StoreLocationHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserveWithLoader
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.RegistrationStep
import store.dpos.com.v2.model.StoreStreet
import store.dpos.com.v2.util.CurrentLocationMgr

/** The delivery address: the street (with its suburb and postcode) chosen from the store's streets, or typed when it has none. */
class RegisterAddressFragment : BaseRegistrationFragment() {

    /**
     * Filled by AndroidSupportInjection in onAttach, before init reads it.
     */
    @Inject lateinit var storeLocationHttp: StoreLocationHttp

    private var streets: List<StoreStreet> = emptyList()
    /**
     * Holds the streets request so onDestroyView can cancel it before the views it updates are
     * gone.
     */
    private var disposable: Disposable? = null

    override fun onAttach(context: Context?) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_address, container, false)
    }

    override fun init() {
        showStreets(streets)
        // Without a store yet (a new customer picks it next) there are no streets to choose from.
        if (CurrentLocationMgr.clientId > 0) {
            disposable = storeLocationHttp.getStreets(CurrentLocationMgr.clientId)
                    .defaultSubscribeAndObserveWithLoader(this, R.string.loading_streets)
                    .subscribe({ (list) -> showStreets(list) }, { e -> showMessage(e.message) })
        }
        btnNext.setOnClickListener { next() }
    }

    private fun showStreets(streets: List<StoreStreet>) {
        this.streets = streets
        spnStreet.adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item,
                streets.map { listOfNotNull(it.street, it.suburb, it.postcode).joinToString(" ") })
        spnStreet.visibleIf(streets.isNotEmpty())
        listOf(edtStreet, edtSuburb, edtPostcode).forEach { it.visibleIf(streets.isEmpty()) }
    }

    private fun next() {
        // Without a host RegisterActivity or its customer, the tap does nothing.
        val activity = registerActivity ?: return
        val customer = activity.customer ?: return
        // With no streets the spinner has no valid position, so getOrNull gives null and the typed
        // fields are used.
        val chosen = streets.getOrNull(spnStreet.selectedItemPosition)
        customer.deliveryUnitNumber = edtUnitNumber.text.toString()
        customer.deliveryStreetNumber = edtStreetNumber.text.toString()
        customer.deliveryStreet = if (chosen != null) chosen.street else edtStreet.text.toString()
        customer.deliverySuburb = if (chosen != null) chosen.suburb else edtSuburb.text.toString()
        customer.postcode = if (chosen != null) chosen.postcode else edtPostcode.text.toString()
        activity.presenter.validateDetails(customer, activity.isUpdate, RegistrationStep.UPDATE_ADDRESS)
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun updateTheme() {
        val mgr = CurrentLocationMgr
        mgr.setButtonTheme(btnNext)
        listOf(edtUnitNumber, edtStreetNumber, edtStreet, edtSuburb, edtPostcode).forEach { mgr.setEditTextTheme(it) }
    }
}
