package store.dpos.com.v2.model.menu

/** A topping the item comes with. */
class OOCurrentTopping(var description: String? = null)
