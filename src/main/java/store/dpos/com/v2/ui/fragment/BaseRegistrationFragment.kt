package store.dpos.com.v2.ui.fragment

import store.dpos.com.v2.ui.activity.RegisterActivity

/** A step of the registration, hosted by RegisterActivity. */
abstract class BaseRegistrationFragment : BaseFragment() {
    val registerActivity: RegisterActivity?
        get() = activity as? RegisterActivity
}
