package store.dpos.com.v2.extension

import android.support.annotation.StringRes
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import store.dpos.com.v2.ui.mvp.contract.BaseContract

/** Work on the io scheduler, results on the main thread. */
fun <T> Observable<T>.defaultSubscribeAndObserve(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** As defaultSubscribeAndObserve, showing the view's loader with messageRes until the call ends or is disposed. */
fun <T> Observable<T>.defaultSubscribeAndObserveWithLoader(view: BaseContract.View?, @StringRes messageRes: Int): Observable<T> =
        defaultSubscribeAndObserve()
                .doOnSubscribe { view?.showLoadingIndicator(messageRes) }
                .doFinally { view?.hideLoadingIndicator() }
