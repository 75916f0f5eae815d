/*
 * Shows a sectioned menu list with sticky headers, a horizontal category strip that stays in step
 * with it, and a cart summary bar. Item taps open a quick-add dialog or a customize, deals or
 * half-half screen. init installs the sticky-header layout manager and attaches the presenter, and
 * showMenu builds or refreshes both adapters from the same menu list. Category taps jump the list
 * and re-arm the sticky-header callback. onResume and dialog dismissal re-read cart totals and the
 * free-item prompt. The shared refreshNeeded flag makes the next resume clear the list and reload
 * the menu from disk.
 */
package store.dpos.com.v2.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_menu_list.*

import org.zakariya.stickyheaders.StickyHeaderLayoutManager

import store.dpos.com.R
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.extension.visibleIf
import store.dpos.com.v2.model.menu.OOMenu
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.ui.activity.CustomizeItemActivity
import store.dpos.com.v2.ui.activity.DealsPageActivity
import store.dpos.com.v2.ui.activity.HalfHalfActivity
import store.dpos.com.v2.ui.adapter.MenuAdapter
import store.dpos.com.v2.ui.adapter.MenuCategoryAdapter
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.MenuListContract
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr
import store.dpos.com.v2.util.TempDataMgr

class MenuListFragment : BaseFragment(), MenuListContract.View, MenuCategoryAdapter.UpdateHeaderSectionIndex,
        MenuAdapter.OnItemClickListener, SingleItemDialogFragment.OnDismissListener,
        ViewTreeObserver.OnScrollChangedListener {

    val TAG = "MenuListVw"

    @Inject
    lateinit var presenter: MenuListContract.Presenter
    var adapter: MenuAdapter? = null
    var headerAdapter: MenuCategoryAdapter? = null
    /**
     * True while this fragment is registered as a scroll listener on rvMenuList's view tree, so
     * onClick and onDestroyView add and remove it only once.
     */
    var isChangedAdded: Boolean = false

    /**
     * One instance is kept so that onClick and onScroll can swap its header-position callback.
     */
    val manager = StickyHeaderLayoutManager()

    companion object {
        // Shared by all instances; handleRefresh consumes it and onDetach clears it.
        var refreshNeeded : Boolean = false
    }

    override fun onAttach(context: Context?) {
        // Injecting before super.onAttach means presenter is set before init or getPresenter can
        // use it.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()

        refreshNeeded = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? = inflater.inflate(R.layout.fragment_menu_list, container, false)

    override fun onDestroyView() {
        if (isChangedAdded) {
            isChangedAdded = false
            rvMenuList.viewTreeObserver.removeOnScrollChangedListener(this)
        }
        super.onDestroyView()
    }

    private fun populateMenuCategory(menuCategory: List<OOMenu>) {
        rvMenuCategory.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        headerAdapter = MenuCategoryAdapter(menuCategory, this)
        rvMenuCategory.adapter = headerAdapter
    }

    /**
     * position is the section index; the list scrolls to that section's header adapter position,
     * or to 0 if there is no adapter.
     */
    override fun onClick(menuId: Long, position: Int) {
        // Ignore sticky header changes while jumping to the selected section
        manager.setHeaderPositionChangedCallback { _, _, _, _ -> }
        rvMenuList.scrollToPosition(adapter?.getAdapterPositionForSectionHeader(position) ?: 0)
        // For the last section the callback is re-armed on the next scroll change; for any other
        // it is re-armed at once. With 5 sections, position 4 adds the listener, while position 2
        // removes it and calls onScroll. A null menuList makes the comparison false.
        if (position == adapter?.menuList?.size?.minus(1)){
            if (!isChangedAdded) rvMenuList.viewTreeObserver.addOnScrollChangedListener(this)
            isChangedAdded = true
        } else {

            if (isChangedAdded) {
                isChangedAdded = false
                rvMenuList.viewTreeObserver.removeOnScrollChangedListener(this)
            }
            onScroll()
        }
    }

    override fun onScrollChanged() {
        onScroll()
    }

    /**
     * When a section's header becomes sticky, the matching category is highlighted and the strip
     * scrolls to the same index; this relies on both adapters being built from one list in
     * showMenu.
     */
    fun onScroll(){
        manager.setHeaderPositionChangedCallback { sectionIndex, _, _,newHeaderPosition ->
            if (newHeaderPosition == StickyHeaderLayoutManager.HeaderPosition.STICKY) {
                val menuId = adapter?.menuList?.get(sectionIndex)?.menu?.menu_id
                // A null menu or menu_id leaves the category strip unchanged.
                if (menuId != null) {
                    headerAdapter?.updateSelectedMenu(menuId)
                    rvMenuCategory.smoothScrollToPosition(sectionIndex)
                }
            }
        }
    }

    override fun init() {
        updateTheme()

        // Falls back to "Order Now" when there is no current location or account name.
        toolbar.title = CurrentLocationMgr.currentLocation?.clientAccountName ?: "Order Now"
        getMainActivity()?.setupFragmentToolbar(toolbar)

        // The callback is installed before the layout manager and presenter are set up, so the
        // first sticky header already updates the strip.
        onScroll()

        rvMenuList.layoutManager = manager

        presenter.attachView()

        btnViewCart.setOnClickListener {
            // Disabled to stop repeat taps; onResume and onDismiss enable it again.
            btnViewCart.isEnabled = false
            getMainActivity()?.showCartActivity()
        }
    }

    override fun onResume() {
        super.onResume()

        btnViewCart.isEnabled = true
        // Order matters: a reload happens before totals are redrawn and before the free-item
        // check.
        handleRefresh()
        updatePricesAndQty()
        checkFreeItem()
    }

    private fun checkFreeItem(){
        // The dialog can't be cancelled; only its OK button opens DealsPageActivity with the free
        // item's plu.
        if (CartUtil.checkFreeItem()){
            AlertDialog.Builder(activity!!).run {
                setTitle("Hi ${TempDataMgr.currentCustomer?.firstName}")
                setMessage("You have received a free deal item!")
                setPositiveButton(R.string.ok) { _, _ ->
                    val intent = Intent(activity, DealsPageActivity::class.java)
                    intent.putExtra(DealsPageActivity.BDL_DEAL_PLU, CartUtil.cart.free_item_special?.plu)
                    startActivity(intent)
                }
                setCancelable(false)
                show()
            }
        }
    }

    private fun updatePricesAndQty() {
        val qty = CartUtil.getQtyForView()

        txtCartTotal.text = CartUtil.getTotalPriceForView()
        txtCartQty.text = "$qty"
        // The checkout bar is hidden while PickupDeliveryFragment reports offline.
        checkoutView.visibleIf(!PickupDeliveryFragment.isOffline)
    }

    private fun handleRefresh() {
        val adapter = rvMenuList.adapter as? MenuAdapter
        // If the adapter or its list is missing, the flag stays set and is tried again on the next
        // resume.
        if (refreshNeeded && adapter?.menuList != null) {
            refreshNeeded = false
            // The list is emptied first so stale items aren't shown during the reload.
            adapter.menuList = emptyList()
            adapter.notifyAllSectionsDataSetChanged()
            showLoadingIndicator()
            presenter.reloadMenuFromDisk()
            hideLoadingIndicator()
        }
    }

    override fun updateTheme() {
        CurrentLocationMgr.let {
            it.setMainBackground(activity, imgBackGround)
            it.setCoordinatorToolbarTheme(main_collapsing)
            it.setCartTextViewColorTheme(txtCartTotal)
            it.setCartTextViewColorTheme(txtCartQty)
            it.setViewButtonTheme(checkoutView)
            it.setButtonTextColorTheme(btnViewCart)
        }
    }

    override fun showLoadingIndicator() {
        pbLoader?.visible()
    }

    override fun hideLoadingIndicator() {
        pbLoader?.gone()
    }

    override fun showMenu(menu: List<OOMenu>) {
        // The first menu creates the adapter; later menus replace its list in place.
        if(adapter == null) {
            adapter = MenuAdapter(activity!!, menu, this)
            rvMenuList.adapter = adapter
        } else {
            adapter?.menuList = menu
            adapter?.notifyAllSectionsDataSetChanged()
        }

        // The category adapter is rebuilt on every call so its indices match the new sections.
        populateMenuCategory(menu)

        // hasPromptShown becomes true only inside showAlert once a non-empty alert is actually
        // shown.
        if (!CartUtil.hasPromptShown && !PickupDeliveryFragment.isOffline) {
            showAlert()
        }
    }

    override fun onItemClicked(menuItem: OOMenuItem, allowCustomize: Boolean, allowAddition: Boolean, menuId: Long?) {

        // && binds before ||, so the dialog opens when addition isn't allowed and the item has no
        // item groups (allowCustomize makes no difference), or whenever the customize button is
        // disabled. For example, allowCustomize true, allowAddition false and no groups gives the
        // dialog; allowAddition true with the button enabled gives the customize screen.
        if (((!allowCustomize && !allowAddition) || (allowCustomize && !allowAddition)) && !menuItem.hasItemGroups() || menuItem.isCustomizeButtonDisabled()) {
            showItemDialog(menuItem, menuId)
        } else {
            val intent = Intent(activity, CustomizeItemActivity::class.java)
            intent.putExtra(CustomizeItemActivity.BDL_MENU_ITEM, menuItem)
            // The customize screen always gets true here, whatever allowCustomize was.
            intent.putExtra(CustomizeItemActivity.BDL_ALLOW_CUSTOMIZE, true)
            intent.putExtra(CustomizeItemActivity.BDL_MENU_ID, menuId)
            startActivity(intent)
        }
    }

    private fun showItemDialog(menuItem: OOMenuItem, menuId: Long?) {
        val singleItemDialogFragment = SingleItemDialogFragment.newInstance(menuItem, menuId)
        // Set so that closing the dialog refreshes totals and rechecks the free item.
        singleItemDialogFragment.onDismissListener = this
        singleItemDialogFragment.show(activity!!.supportFragmentManager, "Single Item")
    }

    override fun onDismiss() {
        updatePricesAndQty()
        checkFreeItem()
        btnViewCart.isEnabled = true
    }

    override fun onHalfHalfClicked(disable_from_discount: String?) {
        val i = Intent(activity, HalfHalfActivity::class.java)
        i.putExtra(HalfHalfActivity.BDL_DISABLE_DISCOUNT, disable_from_discount)
        startActivity(i)
    }

    override fun onDealsClicked(menuItem: OOMenuItem) {
        val i = Intent(activity, DealsPageActivity::class.java)
        i.putExtra(DealsPageActivity.BDL_DEAL_MENU, menuItem)
        startActivity(i)
    }

    override fun getPresenter(): BaseContract.Presenter = presenter

    private fun showAlert() {
        CurrentLocationMgr.currentLocation?.alertText?.let {

            // The alert is skipped for empty text or when the fragment has no activity.
            if (it.isNotEmpty() && !isDetached && activity != null) {
                AlertDialog.Builder(activity!!)
                        .setMessage(it)
                        .setPositiveButton(R.string.ok, null)
                        .setCancelable(false)
                        .show()

                CartUtil.hasPromptShown = true
            }
        }
    }
}
