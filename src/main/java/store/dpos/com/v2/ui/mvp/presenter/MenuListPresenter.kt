package store.dpos.com.v2.ui.mvp.presenter

import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.save
import com.vicpin.krealmextensions.saveAll
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import store.dpos.com.v2.api.MenuHttp
import store.dpos.com.v2.extension.defaultSubscribeAndObserve
import store.dpos.com.v2.model.menu.OOMenu
import store.dpos.com.v2.model.menu.OOMenuHeader
import store.dpos.com.v2.model.menu.OOMenuItem
import store.dpos.com.v2.ui.mvp.contract.MenuListContract
import store.dpos.com.v2.util.CurrentLocationMgr

/** Loads the store's menu, keeps it in the Realm store and shows it from there. */
class MenuListPresenter @Inject constructor(
        private val view: MenuListContract.View,
        private val menuHttp: MenuHttp
) : MenuListContract.Presenter {

    override var disposables = CompositeDisposable()

    /** On a failed download the menu kept from an earlier one is shown. */
    override fun attachView() {
        addDisposable(menuHttp.getMenu(CurrentLocationMgr.clientCode)
                .defaultSubscribeAndObserve()
                .doOnSubscribe { view.showLoadingIndicator() }
                .doFinally { view.hideLoadingIndicator() }
                .subscribe({
                    saveMenu(it)
                    reloadMenuFromDisk()
                }, {
                    handleError(it, view)
                    reloadMenuFromDisk()
                }))
    }

    override fun detachView() = disposables.clear()

    /** Replaces the stored menu; each item is stored under the menu_id of its section. */
    private fun saveMenu(menus: List<OOMenu>) {
        OOMenuHeader().deleteAll()
        OOMenuItem().deleteAll()
        menus.forEach { menu ->
            val header = menu.menu ?: return@forEach
            header.save()
            menu.menu_items.orEmpty().onEach { it.menu_id = header.menu_id }.saveAll()
        }
    }

    override fun reloadMenuFromDisk() {
        view.showMenu(OOMenuHeader().queryAll().map { header ->
            OOMenu(header, OOMenuItem().query { equalTo("menu_id", header.menu_id) })
        })
    }
}
