package store.dpos.com.v2.model.customer

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The signed-up customer, or a guest (isGuest, empty accessToken). */
@Parcelize
class Customer(
        var customerId: Int = 0,
        var accessToken: String = "",
        var isGuest: Boolean = false,
        var firstName: String? = null,
        var lastName: String? = null,
        var email: String? = null,
        var phoneNumber: String? = null,
        var password: String? = null,
        var deliveryUnitNumber: String? = null,
        var deliveryStreetNumber: String? = null,
        var deliveryStreet: String? = null,
        var deliverySuburb: String? = null,
        var postcode: String? = null,
        var lat: String? = null,
        var lng: String? = null,
        var clientId: Int = 0,
        var isSocialMediaAccount: Boolean = false
) : Parcelable {

    /** True when a field of the details step (name, email, phone) is missing; the password is checked apart. */
    fun isBasicDetailsEmpty(): Boolean =
            listOf(firstName, lastName, email, phoneNumber).any { it.isNullOrBlank() }

    /** True when street number, street or suburb is missing; unit number and postcode are optional. */
    fun isAddressDetailsEmpty(): Boolean =
            listOf(deliveryStreetNumber, deliveryStreet, deliverySuburb).any { it.isNullOrBlank() }
}
