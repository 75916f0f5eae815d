/*
 * Main screen that hosts the pickup/delivery fragment and, pushed above it, the menu list. It also
 * opens the checkout, order status and loyalty selector screens. Reorder and loyalty redemption go
 * through CartUtil callbacks, which hide the loading indicator and move on to the cart. The
 * activity supplies the Dagger injector for its fragments, and it attaches the presenter in init.
 */
package store.dpos.com.v2.ui.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Html

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

import store.dpos.com.R
import store.dpos.com.v2.extension.toPriceString
import store.dpos.com.v2.model.Order
import store.dpos.com.v2.model.loyalty.program.LoyaltyProgram
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.ui.fragment.MenuListFragment
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment
import store.dpos.com.v2.ui.fragment.WebFragment
import store.dpos.com.v2.ui.interfaces.HasPresenter
import store.dpos.com.v2.ui.mvp.contract.BaseContract
import store.dpos.com.v2.ui.mvp.contract.MainContract
import store.dpos.com.v2.util.CartUtil

/** Hosts the pickup/delivery screen and, above it on the back stack, the ordering menu. */
class MainActivity : BaseActivity(), HasSupportFragmentInjector, MainContract.View, HasPresenter {
    @Inject lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>
    @Inject lateinit var preferences: SharedPreferences
    @Inject lateinit var presenter: MainContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
    }

    override fun init() {
        presenter.attachView()
        // After recreation the fragment manager restores the fragment, so the first fragment is
        // added only when the container is empty.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, PickupDeliveryFragment()).commit()
        }
    }

    override fun updateTheme() {}

    override fun getPresenter(): BaseContract.Presenter = presenter

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentDispatchingAndroidInjector

    /**
     * Lets a hosted fragment install its own toolbar, whose navigation icon acts as Back.
     */
    fun setupFragmentToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /** Opens the ordering menu; a LOYALTY opening also redeems the given loyalty tokens. */
    fun showWebFragment(type: WebFragment.Type, tokenIds: String? = null) {
        // The menu is pushed only when it is not already on top, so repeated calls do not stack
        // copies on the back stack.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) !is MenuListFragment) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, MenuListFragment())
                    .addToBackStack(null)
                    .commit()
        }
        // Redemption runs whether the menu was just pushed or was already showing; other types
        // only open the menu.
        if (type == WebFragment.Type.LOYALTY && tokenIds != null) redeemLoyalty(tokenIds)
    }

    fun showCartActivity() {
        startActivity(Intent(this, NewCheckoutActivity::class.java))
    }

    fun showStatusActivity(order: Order) {
        startActivity(Intent(this, OrderStatusActivity::class.java).putExtra(OrderStatusActivity.BDL_ORDER, order))
    }

    /** The order's lines and total, with a Reorder action unless reordering is off. */
    fun showOrderDetailsActivity(order: Order, allowReorder: Boolean) {
        // Each line reads as count, "x", then the description with its HTML removed, for example
        // "2x Large Pizza"; a missing count shows as 1, and an order with no items gives an empty
        // list.
        val lines = order.items?.joinToString("\n") { "${it.count ?: 1}x ${Html.fromHtml(it.validDescription)}" } ?: ""
        val builder = AlertDialog.Builder(this)
                .setTitle(R.string.main_last_order)
                .setMessage(getString(R.string.main_order_details, lines, order.total.toPriceString()))
                .setNegativeButton(android.R.string.ok, null)
        // Reorder is offered only when the caller allows it and the pickup/delivery screen has not
        // turned reordering off.
        if (allowReorder && !PickupDeliveryFragment.isReorderDisabled) {
            builder.setPositiveButton(R.string.main_reorder) { _, _ -> reorder(order) }
        }
        builder.show()
    }

    /**
     * The cart is rebuilt from the order's id, and the checkout opens only after CartUtil reports
     * success.
     */
    private fun reorder(order: Order) {
        showLoadingIndicator(R.string.main_reordering)
        CartUtil.reorder(order.order_id, object : CartUtil.CartCallback {
            override fun onSuccess() {
                hideLoadingIndicator()
                showCartActivity()
            }

            override fun onError(error: String) {
                hideLoadingIndicator()
                showMessage(error)
            }
        })
    }

    /**
     * Public so that other screens can start redemption directly; CartUtil decides whether an item
     * must be chosen or whether the reward goes straight to the cart.
     */
    fun redeemLoyalty(tokenIds: String) {
        showLoadingIndicator(R.string.main_redeeming_reward)
        CartUtil.redeemLoyalty(tokenIds, object : CartUtil.LoyaltyCallback {
            override fun showMessage(message: String) {
                this@MainActivity.showMessage(message)
            }

            override fun showSelection(loyaltyProgram: LoyaltyProgram, menuList: List<OOMenuItem>) {
                hideLoadingIndicator()
                val intent = Intent(this@MainActivity, LoyaltyItemSelectorActivity::class.java)
                        .putExtra(LoyaltyItemSelectorActivity.BDL_LOYALTY_PROGRAM, loyaltyProgram)
                        .putParcelableArrayListExtra(LoyaltyItemSelectorActivity.BDL_MENU_ITEMS, ArrayList(menuList))
                // The selector's answer comes back in onActivityResult under REQ_LOYALTY_ITEM.
                startActivityForResult(intent, REQ_LOYALTY_ITEM)
            }

            override fun onRequestFinish(showCart: Boolean) {
                hideLoadingIndicator()
                // The loader is hidden on every finish, but the cart opens only when CartUtil asks
                // for it.
                if (showCart) showCartActivity()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cart opens only when the selector reports that an item was added; a cancel or any
        // other result leaves this screen as it is.
        if (requestCode == REQ_LOYALTY_ITEM && resultCode == LoyaltyItemSelectorActivity.RES_ITEM_ADDED) showCartActivity()
    }

    companion object {
        const val REQ_LOYALTY_ITEM = 10
    }
}
