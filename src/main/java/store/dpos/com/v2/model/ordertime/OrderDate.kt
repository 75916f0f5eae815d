package store.dpos.com.v2.model.ordertime

/** A date ("yyyy-MM-dd" or "today") with the order times the store offers on it. */
class OrderDate(var date: String = "", var time: List<OrderTime> = emptyList())

/** value is "ASAP" or "HH:mm:ss"; formattedString is what is shown, e.g. "9:15 AM". */
class OrderTime(var value: String = "", var formattedString: String = "") {
    val isASAP: Boolean
        get() = value.equals(ASAP, ignoreCase = true)

    companion object {
        const val ASAP = "ASAP"
    }
}
