package store.dpos.com.v2.model.menu

/** One menu section as the server sends it: its header and its items. */
class OOMenu(var menu: OOMenuHeader? = null, var menu_items: List<OOMenuItem>? = null)
