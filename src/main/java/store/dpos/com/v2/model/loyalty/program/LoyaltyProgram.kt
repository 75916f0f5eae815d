package store.dpos.com.v2.model.loyalty.program

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The reward being redeemed; it rides with the cart (CartArray.loyaltyProgram) so the server can check it. */
@Parcelize
class LoyaltyProgram(var id: Int = 0, var name: String? = null, var tokens: String? = null) : Parcelable
