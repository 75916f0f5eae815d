package store.dpos.com.v2.model.loyalty.program

import store.dpos.com.v2.model.menu.OOMenuItem

/** The answer to redeeming loyalty tokens: the reward and the items the customer may pick from. */
class RedeemLoyalty(var program: LoyaltyProgram? = null, var items: List<OOMenuItem>? = null)
