/*
 * Lists the stores the presenter sends to showStoreLocations, one row of name and full address
 * each, and turns a tap into the customer's store. attachView is called from init, after the views
 * exist, so the presenter can fill the list. BaseFragment's onDestroy detaches the presenter
 * through getPresenter.
 */
package store.dpos.com.v2.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_register_store.*

import store.dpos.com.R
import store.dpos.com.v2.model.RegistrationStep
import store.dpos.com.v2.model.StoreLocation
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.RegisterStoreContract
import store.dpos.com.v2.util.CurrentLocationMgr

/** The customer's store: tapping one makes it the current store and goes on to saving. */
class RegisterStoreFragment : BaseRegistrationFragment(), RegisterStoreContract.View {

    @Inject lateinit var presenter: RegisterStoreContract.Presenter

    override fun getPresenter(): BaseContract.Presenter = presenter

    override fun onAttach(context: Context?) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_store, container, false)
    }

    override fun init() {
        presenter.attachView()
    }

    override fun showStoreLocations(storeLocations: List<StoreLocation>) {
        lstStores.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1,
                storeLocations.map { "${it.storeName}\n${it.completeAddress}" })
        // The handler captures this storeLocations list, so row positions map to the list last
        // shown.
        lstStores.setOnItemClickListener { _, _, position, _ -> selectStore(storeLocations[position]) }
    }

    private fun selectStore(store: StoreLocation) {
        val activity = registerActivity ?: return
        // The current store is set first, then the customer's clientId (when there is a customer),
        // and only then is the SELECT_STORE step validated; the store therefore stays current
        // whatever validation decides.
        CurrentLocationMgr.currentLocation = store
        activity.customer?.clientId = store.clientId
        activity.presenter.validateDetails(activity.customer, activity.isUpdate, RegistrationStep.SELECT_STORE)
    }

    override fun updateTheme() {
        CurrentLocationMgr.setTextViewTheme(txtChooseStore)
    }
}
