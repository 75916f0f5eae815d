package store.dpos.com.v2.model

import io.realm.RealmObject

/** The payment types a store takes (Realm link of StoreLocation.paymentTypes). */
open class PaymentTypes : RealmObject() {
    var cash: Int? = null
    var credit: Int? = null
}
