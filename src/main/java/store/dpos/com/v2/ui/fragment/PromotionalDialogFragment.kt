/*
 * Shows a prompt offering one menu item for the current order, with an image when the item has a
 * media URL, and closes when the user declines, when a cart add succeeds or when they return from
 * the deal page. newInstance packs the item and an optional menu id into the arguments, and
 * onCreateView unpacks them before init builds the view. Choosing Yes on a deal item opens
 * DealsPageActivity for a result. For any other item, Yes adds a single cart item through CartUtil
 * while a ProgressDialog is shown. Every dismissal, whichever path caused it, reaches onDismiss
 * and is passed on to onDismissListener.
 */
package store.dpos.com.v2.ui.fragment

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mcxiaoke.koi.ext.toast
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.dialog_fragment_promotional.*

import store.dpos.com.R
import store.dpos.com.v2.extension.gone
import store.dpos.com.v2.extension.visible
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.ui.activity.DealsPageActivity
import store.dpos.com.v2.util.CartUtil
import store.dpos.com.v2.util.CurrentLocationMgr

@Suppress("DEPRECATION")
class PromotionalDialogFragment : DialogFragment() {

    /**
     * Null when no id was given; because newInstance stores null as 0 and onCreateView maps 0 back
     * to null, a passed id of 0 also ends up null.
     */
    var menuId : Long? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Set by the host; onDismiss calls it after each dismissal, whether from No thanks, a
     * successful add, a deal return or any other close.
     */
    var onDismissListener: OnDismissListener? = null

    /**
     * Assigned in onCreateView, so init and the button handlers depend on onCreateView having run
     * first.
     */
    lateinit var menuItem: OOMenuItem

    interface OnDismissListener {

        fun onPromotionalPromptDismiss()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_fragment_promotional, container, false)

        // Requires the arguments that newInstance sets; a fragment created without them throws at
        // the !! here.
        menuItem = arguments!!.getParcelable<Parcelable>(BDL_MENU_ITEM) as OOMenuItem
        menuId = arguments!!.getLong(BDL_MENU_ID)
        // 0 marks a missing menu id
        if(menuId!=null && menuId == 0.toLong()) {
            menuId = null
        }

        return v
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // init must come after the view exists, because the synthetic references (txtPrompt,
        // imgItem and the buttons) resolve against this fragment's view.
        init()
    }


    fun init() {
        // The dialog needs an attached activity; activity!! throws otherwise.
        progressDialog = ProgressDialog(activity!!)

        txtPrompt.text = "Do you want to add a ${menuItem.validName} to your order for ${menuItem.priceString}?"

        if(menuItem.media_url.isNullOrBlank()) {
            imgItem.gone()
        } else {

            imgItem.visible()

            Picasso.with(activity).load(menuItem.fullImageURL)
                    .fit()
                    .centerInside()
                    .into(imgItem)
        }

        btnYes.setOnClickListener {
            buildCartItems()
        }

        btnNoThanks.setOnClickListener {
            dismiss()
        }

        updateTheme()
    }

    private fun buildCartItems() {

        if(menuItem.isDeals) {
            val intent = Intent(activity, DealsPageActivity::class.java)
            intent.putExtra(DealsPageActivity.BDL_DEAL_MENU, menuItem)
            startActivityForResult(intent, REQ_DEAL)
        } else {

            // The cart line is always one unit, and it carries the menu id, which is null when
            // none was given.
            val item = menuItem.convertToCartItem()
            item.count = 1
            item.menu_id = menuId

            showLoadingIndicator(R.string.adding_items)

            // The prompt closes only on success; on error it stays open with a toast, so the user
            // can retry or decline. A prompt recreated meanwhile (its successor stays open) is no
            // longer added, so it neither closes nor toasts.
            CartUtil.addItemsToCart(context, arrayListOf(item), object : CartUtil.CartCallback {
                override fun onSuccess() {
                    hideLoadingIndicator()
                    if (isAdded) dismiss()
                }

                override fun onError(error: String) {
                    hideLoadingIndicator()
                    if (isAdded) toast(error)
                }
            })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // returning from the deal page closes the prompt, whatever the result
        if(requestCode == REQ_DEAL) {
            dismiss()
        }
    }

    /**
     * The listener is notified only after the framework has finished its own dismissal work.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        onDismissListener?.let {
            it.onPromotionalPromptDismiss()
        }
    }

    fun showLoadingIndicator(stringResId: Int) {
        progressDialog?.setMessage(getString(stringResId))
        progressDialog?.show()
    }

    fun hideLoadingIndicator() {
        progressDialog?.dismiss()
    }

    /**
     * Hides the progress dialog so that a cart request still pending does not leave it showing
     * once the prompt's view is gone.
     */
    override fun onDestroyView() {
        hideLoadingIndicator()
        super.onDestroyView()
    }

    //region Theme
    private fun updateTheme() {
        val mgr = CurrentLocationMgr
        mgr.setButtonTheme(btnYes)
        mgr.setToggleButtonThemeReversed(btnNoThanks)
    }
    //endregion

    companion object {

        val BDL_MENU_ITEM = "BDL_MENU_ITEM"

        val BDL_MENU_ID = "BDL_MENU_ID"

        /**
         * Request code for the deal page, which onActivityResult matches to close the prompt.
         */
        val REQ_DEAL = 0

        /**
         * Example: menuId 42 is stored and read back as 42, while null is stored as 0 and read
         * back as null.
         */
        fun newInstance(menuItem: OOMenuItem, menuId: Long?): PromotionalDialogFragment {
            val fragment = PromotionalDialogFragment()
            val args = Bundle()

            args.putParcelable(BDL_MENU_ITEM, menuItem)
            args.putLong(BDL_MENU_ID, menuId ?: 0)

            fragment.arguments = args

            return fragment
        }
    }
}
