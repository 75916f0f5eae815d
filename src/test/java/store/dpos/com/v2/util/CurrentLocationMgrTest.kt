/*
 * Tests that CurrentLocationMgr takes the client id, the code and the text colour from whichever
 * StoreLocation is current, and falls back to defaults when none is set or the colour is missing.
 * The location is a static field, so @After clears it for other tests.
 */
package store.dpos.com.v2.util

import android.app.Application
import android.graphics.Color
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import store.dpos.com.v2.model.StoreLocation

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CurrentLocationMgrTest {

    @After
    fun clear() {
        CurrentLocationMgr.currentLocation = null
    }

    @Test
    fun theCurrentStoreGivesIdsAndColoursElseDefaults() {
        // With no current store, the id is 0 and the code is an empty string.
        assertEquals(0, CurrentLocationMgr.clientId)
        assertEquals("", CurrentLocationMgr.clientCode)

        CurrentLocationMgr.currentLocation = StoreLocation().apply { clientId = 7; clientCode = "S7"; themeFontColor = "#112233" }
        assertEquals(7, CurrentLocationMgr.clientId)
        assertEquals("S7", CurrentLocationMgr.clientCode)
        val text = TextView(RuntimeEnvironment.getApplication())
        CurrentLocationMgr.setTextViewTheme(text)
        // The store's hex colour is parsed and applied to the text.
        assertEquals(Color.parseColor("#112233"), text.currentTextColor)

        // a store without that colour falls back to the default
        CurrentLocationMgr.currentLocation = StoreLocation().apply { clientId = 9 }
        CurrentLocationMgr.setTextViewTheme(text)
        // The same TextView is reused, so this also shows that an earlier colour is replaced
        // rather than kept.
        assertEquals(CurrentLocationMgr.DEFAULT_FONT, text.currentTextColor)
    }
}
