package store.dpos.com.v2.model.menu

/** A topping the item comes with. */
class OOCurrentTopping(var id: Long? = null, var description: String? = null)
