package store.dpos.com.v2.model.menu.deal

import io.realm.RealmObject
import io.realm.annotations.Ignore
import store.dpos.com.v2.model.menu.parcelable.DealMenuItem

/**
 * One selection of a deal: the customer picks one of its items, or (auto add) its auto item is put
 * in. A non-chargeable selection costs only the item's special and option prices.
 */
open class OODealItem : RealmObject() {
    var id: Long? = null
    var deal_selection_name: String? = null
    var deal_option_auto_add: Int? = null
    var deal_option_chargeable: Int? = null
    var deal_option_discount_percent: Double? = null
    var deal_option_discount_value: Double? = null
    @Ignore
    var deal_option_auto_plu: DealMenuItem? = null
    @Ignore
    var items: List<DealMenuItem>? = null
    /** What the customer picked for this selection (not from the server). */
    @Ignore
    var selectedItem: SelectedDealItem? = null

    val isAutoAdd: Boolean get() = deal_option_auto_add == 1
    val isChargeable: Boolean get() = deal_option_chargeable == 1
    val selected: DealMenuItem? get() = if (isAutoAdd) deal_option_auto_plu else selectedItem?.dealItem

    fun hasSelectedItem() = isAutoAdd || selectedItem != null
}
