package store.dpos.com.v2.model.menu

import io.realm.RealmObject

/**
 * One topping entry of an item (OOMenuItem.item_groups): is_default 1 means the item comes with it
 * (it can be removed), otherwise it is an extra under its group_name.
 */
open class OOMenuItemGroup : RealmObject() {
    var id: Long? = null
    var plu: String? = null
    var description: String? = null
    var price: Double? = null
    var group_name: String? = null
    var is_default: Int? = null
}
