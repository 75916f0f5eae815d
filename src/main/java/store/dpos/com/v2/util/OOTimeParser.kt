/*
 * Groups an order date's time slots by hour. An ASAP slot becomes its own entry; every other
 * slot's formatted text, such as "7:15 PM", is split into hour, minute and AM/PM and merged into
 * the entry for that hour, whose minute map lists the AM/PM markers seen for each minute.
 * logTimesForDate runs the same grouping and writes each hour and its minutes to the debug log.
 */
package store.dpos.com.v2.util

import android.util.Log

import store.dpos.com.v2.model.OOTime
import store.dpos.com.v2.model.ordertime.OrderDate

object OOTimeParser {

    val TAG = "OOTimeParser"

    fun getTimesFor(orderDate: OrderDate) : List<OOTime> {
        val result = mutableListOf<OOTime>()

        for (ooDate in orderDate.time) {
            if (ooDate.isASAP) {
                result.add(OOTime("ASAP"))
            } else {
                val hr_min_ampm = ooDate.formattedString.split(":")
                // Text without a colon is skipped and adds nothing.
                if (hr_min_ampm.size > 1) {
                    val hr = hr_min_ampm[0]
                    val min_ampm = hr_min_ampm[1].split(" ")
                    val min = min_ampm[0]
                    val ampm = min_ampm[1]

                    // Hours match by exact text, so "07" and "7" form separate entries.
                    val r = result.firstOrNull {
                        it.hour == hr
                    }

                    var oo = r
                    if (oo == null) {
                        oo = OOTime(hr)
                    }

                    // "7:15 AM" then "7:15 PM" give hour "7" with minute "15" mapped to [AM, PM].
                    if (oo.minute.containsKey(min)) {
                        oo.minute.get(min)?.add(ampm)
                    } else {
                        oo.minute.put(min, arrayListOf(ampm))
                    }

                    // An entry that already existed was changed in place, so only a new one is
                    // appended.
                    if (r == null) {
                        result.add(oo)
                    }
                }
            }
        }

        return result
    }

    fun logTimesForDate(orderDate: OrderDate) {
        val timeList = OOTimeParser.getTimesFor(orderDate)

        for (t in timeList) {
            Log.d(TAG, "Hour: ${t.hour}")
            val m = t.minute
            val mKeys = t.minute.keys
            for (mk in mKeys) {
                Log.d(TAG, "Minute: [$mk] [${m[mk]}]")
            }
        }
    }
}
