package store.dpos.com.v1.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * True when the timestamp ("yyyy-MM-dd HH:mm:ss", as the orders carry it; only the date part is read)
     * falls on today's date; null or unparsable input is not today.
     */
    @JvmStatic
    fun isToday(date: String?): Boolean {
        if (date == null) return false
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return try {
            format.format(format.parse(date)) == format.format(Date())
        } catch (e: ParseException) {
            false
        }
    }
}
