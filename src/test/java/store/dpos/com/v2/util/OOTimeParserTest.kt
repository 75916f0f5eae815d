/*
 * Tests that OOTimeParser.getTimesFor groups a date's offered times into rows by twelve-hour hour,
 * and maps each minute to the AM/PM halves in which it occurs.
 */
package store.dpos.com.v2.util

import org.junit.Assert.assertEquals
import org.junit.Test
import store.dpos.com.v2.model.ordertime.OrderDate
import store.dpos.com.v2.model.ordertime.OrderTime

class OOTimeParserTest {

    @Test
    fun groupsTheOfferedTimesByHourThenMinute() {
        val date = OrderDate("today", listOf(
                OrderTime("ASAP", "ASAP"),
                OrderTime("09:15:00", "9:15 AM"),
                OrderTime("21:15:00", "9:15 PM"),
                OrderTime("09:30:00", "9:30 AM"),
                OrderTime("10:00:00", "10:00 AM")))

        val times = OOTimeParser.getTimesFor(date)

        // Rows keep the order in which they first appear. 09:15 and 21:15 both fall under "9", and
        // "ASAP" stays as its own row.
        assertEquals(listOf("ASAP", "9", "10"), times.map { it.hour })
        // Minute "15" appears at 9:15 AM and 9:15 PM, giving ["AM", "PM"]. "30" appears only in
        // the morning.
        assertEquals(mapOf("15" to listOf("AM", "PM"), "30" to listOf("AM")), times[1].minute)
        assertEquals(mapOf("00" to listOf("AM")), times[2].minute)
    }
}
