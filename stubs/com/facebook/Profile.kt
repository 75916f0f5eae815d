/*
 * Stand-in for the Facebook sign-in SDK's com.facebook.Profile (a sign-in service: the real SDK fetches its settings
 * from Facebook's servers as soon as it is initialised, which cannot happen here). It stands for the profile of the
 * person signed in with Facebook; nobody can sign in with Facebook here, so there is none.
 */
package com.facebook

class Profile(val firstName: String?) {
    companion object {
        @JvmStatic fun getCurrentProfile(): Profile? = null
    }
}
