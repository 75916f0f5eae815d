package store.dpos.com.v2.ui.fragment

import android.support.v4.app.Fragment

/** Only its Type is used: which ordering menu MainActivity.showWebFragment opens. */
class WebFragment : Fragment() {
    enum class Type { NORMAL, LOYALTY }
}
