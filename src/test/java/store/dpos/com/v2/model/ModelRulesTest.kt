/*
 * Plain JVM checks on model rules: the customer fields each registration step requires, loyalty
 * ids built from collected items, and how DateUtil.isToday reads order timestamps.
 */
package store.dpos.com.v2.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import store.dpos.com.v1.utils.DateUtil
import store.dpos.com.v2.model.customer.Customer
import store.dpos.com.v2.model.loyalty.Loyalty
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ModelRulesTest {

    @Test
    fun registrationStepsNeedTheirFields() {
        val customer = Customer(firstName = "Ann", lastName = "Lee", email = "ann@example.com", phoneNumber = " ")
        // A phone number made only of a space counts as empty.
        assertTrue(customer.isBasicDetailsEmpty())
        customer.phoneNumber = "0412345678"
        assertFalse(customer.isBasicDetailsEmpty())

        // unit number and postcode are optional; street number, street and suburb are not
        customer.deliveryStreet = "Main St"
        customer.deliverySuburb = "Carlton"
        assertTrue(customer.isAddressDetailsEmpty())
        customer.deliveryStreetNumber = "12"
        assertFalse(customer.isAddressDetailsEmpty())
    }

    @Test
    fun loyaltyIdsComeFromTheCollectedStamps() {
        val loyalty = Loyalty(number_of_orders = 3,
                collected_items = listOf(Loyalty.CollectedItem(4), Loyalty.CollectedItem(5), Loyalty.CollectedItem(9)))
        assertEquals(3, loyalty.collectedItemsSize)
        // CartUtil.redeemLoyalty drops the trailing "_"
        assertEquals("4_5_9_", loyalty.buildIds())
        // With no collected items, buildIds gives null rather than an empty string.
        assertNull(Loyalty(collected_items = emptyList()).buildIds())
        assertEquals(0, Loyalty().collectedItemsSize)
    }

    @Test
    fun isTodayReadsTheDateOfAnOrderTimestamp() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        assertTrue(DateUtil.isToday(format.format(Date())))
        // 48 hours back can never fall on today's date, even across a clock change.
        assertFalse(DateUtil.isToday(format.format(Date(System.currentTimeMillis() - 2 * 86_400_000L))))
        assertFalse(DateUtil.isToday(null))
        // Null and unparsable input both give false rather than throwing.
        assertFalse(DateUtil.isToday("not a date"))
    }
}
