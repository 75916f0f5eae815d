package store.dpos.com.v2.model.menu

import io.realm.RealmObject

/** A choice on an item (e.g. a size); its price is added to the item's price. */
open class OOMenuItemOption : RealmObject() {
    var id: Long? = null
    var item_name: String? = null
    var price: Double = 0.0
}
