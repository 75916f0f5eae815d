/*
 * Carries an item offered inside a deal or half-and-half between screens, and turns it into an
 * OOMenuItem so the customise screen can build it like any menu item. Like OOMenuItem it parcels
 * as JSON through writeJson and GsonCreator, since its option and group lists hold Realm objects.
 */
package store.dpos.com.v2.model.menu.parcelable

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import store.dpos.com.v2.model.menu.GsonCreator
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.model.menu.OOMenuItemGroup
import store.dpos.com.v2.model.menu.OOMenuItemOption
import store.dpos.com.v2.model.menu.fullMediaUrl
import store.dpos.com.v2.model.menu.writeJson
import store.dpos.com.v2.ui.fragment.PickupDeliveryFragment

/** An item offered inside a deal or a half-and-half selection. */
class DealMenuItem(var plu: String? = null, var description: String? = null, var sellShop: Double? = null,
                   var sellDelivery: Double? = null, var sellSpecial: Double? = null, var num_toppings: Int? = null,
                   var num_free_extra: Int? = null, var media_url: String? = null,
                   var item_option: List<OOMenuItemOption>? = null, var item_groups: List<OOMenuItemGroup>? = null) : Parcelable {

    /**
     * Same rule as OOMenuItem.price: pickup takes sellShop; delivery takes sellDelivery, else
     * sellShop.
     */
    val price: Double? get() = if (PickupDeliveryFragment.isPickup) sellShop else sellDelivery ?: sellShop
    val fullImageURL: String get() = fullMediaUrl(media_url)
    /**
     * Falls back to the PLU when there is no description, and to an empty name when neither is
     * set.
     */
    val validDealItemName: String get() = description ?: plu.orEmpty()

    /**
     * True when there are toppings or options to choose from.
     */
    fun canCustomize() = !item_groups.isNullOrEmpty() || !item_option.isNullOrEmpty()

    /**
     * The new OOMenuItem is not added to any Realm; only the fields the customise screen uses are
     * filled.
     */
    fun convertToMenuItem() = OOMenuItem().also {
        it.PLU = plu
        it.description = description
        it.SellShop = sellShop
        it.SellDelivery = sellDelivery
        it.SellSpecial = sellSpecial
        it.num_toppings = num_toppings
        it.num_free_extra = num_free_extra
        it.media_url = media_url
        // The lists are copied into fresh RealmLists; a null list gives an empty one.
        it.item_options = RealmList<OOMenuItemOption>().apply { addAll(item_option.orEmpty()) }
        it.item_groups = RealmList<OOMenuItemGroup>().apply { addAll(item_groups.orEmpty()) }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeJson(this)

    companion object {
        @JvmField
        val CREATOR = GsonCreator(DealMenuItem::class.java)
    }
}
