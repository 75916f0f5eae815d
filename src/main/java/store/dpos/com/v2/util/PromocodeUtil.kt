package store.dpos.com.v2.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.ui.activity.CustomizeItemActivity
import store.dpos.com.v2.ui.activity.DealsPageActivity

/** Opens what a promo code answered with: a deal to fill, or an item whose options are to be picked. */
object PromocodeUtil {

    fun showDeal(context: Context, deal: OOMenuItem, promocode: String, singlePromoCode: String?) {
        val intent = Intent(context, DealsPageActivity::class.java)
        intent.putExtra(DealsPageActivity.BDL_DEAL_MENU, deal)
        intent.putExtra(DealsPageActivity.BDL_PROMOCODE, promocode)
        intent.putExtra(DealsPageActivity.BDL_SINGLE_PROMOCODE, singlePromoCode)
        start(context, intent)
    }

    /** CustomizeItemActivity has no promo code extra; the item comes priced by the promo code answer. */
    @Suppress("UNUSED_PARAMETER")
    fun showItemOptions(context: Context, item: OOMenuItem, promocode: String, singlePromoCode: String?) {
        val intent = Intent(context, CustomizeItemActivity::class.java)
        intent.putExtra(CustomizeItemActivity.BDL_MENU_ITEM, item)
        intent.putExtra(CustomizeItemActivity.BDL_ALLOW_CUSTOMIZE, true)
        start(context, intent)
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
