/*
 * Wraps the view that SupportMapFragment builds inside a FrameLayout. Its dispatchTouchEvent calls
 * the listener on each ACTION_UP and then passes the event on, so the map still handles gestures
 * normally. The listener is optional and can be set at any time; until it is, touches go
 * unreported.
 */
package store.dpos.com.v2.ui.customview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/** A map fragment that reports a tap on the map (a touch that ends on it) to its listener. */
class MySupportMapFragment : SupportMapFragment() {

    interface OnTouchListener {
        fun onTouch()
    }

    private var listener: OnTouchListener? = null

    fun setListener(listener: OnTouchListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val wrapper = TouchWrapper(inflater.context)
        // When the superclass returns no view, the wrapper is returned empty.
        super.onCreateView(inflater, wrapper, savedInstanceState)?.let { wrapper.addView(it) }
        return wrapper
    }

    private inner class TouchWrapper(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) listener?.onTouch()
            return super.dispatchTouchEvent(event)
        }
    }
}
