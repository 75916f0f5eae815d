package store.dpos.com.v1.model

/** A stored card of the customer (v1 model, kept in TempDataMgr.creditCards). */
class OOCreditCard(var token: String? = null, var last4: String? = null)
