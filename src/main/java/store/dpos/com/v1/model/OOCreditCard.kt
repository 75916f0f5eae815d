package store.dpos.com.v1.model

/** A stored card of the customer (v1 model, the element type of TempDataMgr.creditCards, which nothing fills). */
class OOCreditCard
