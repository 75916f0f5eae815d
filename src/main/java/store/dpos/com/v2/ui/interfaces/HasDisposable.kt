/*
 * Gathers an implementer's subscriptions in the CompositeDisposable it supplies; disposing of it
 * is left to the implementer.
 */
package store.dpos.com.v2.ui.interfaces

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface HasDisposable {
    var disposables: CompositeDisposable

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
