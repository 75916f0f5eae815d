/*
 * Extra toppings under one group name, edited one group at a time.
 */
package store.dpos.com.v2.model.menu

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class OOGroupedExtraTopping(var name: String? = null, var extraToppings: List<OOExtraTopping> = emptyList()) : Parcelable
