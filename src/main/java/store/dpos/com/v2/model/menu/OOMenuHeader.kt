/*
 * A menu section's header as the server sends it and Realm stores it, with helpers that turn its
 * HTML title, header and footer into display text and read its 0/1 flags.
 */
package store.dpos.com.v2.model.menu

import android.text.Html
import io.realm.RealmObject

open class OOMenuHeader : RealmObject() {
    var active_days: String? = null
    var active_times: String? = null
    var active_times_msg: String? = null
    var allow_additions: Int? = null
    var allow_custom_button: Int? = null
    var client_id: Int? = null
    var customise_only: Int? = null
    var disable_buttons: Int? = null
    var hide_menu: Int? = null
    var hide_size_option_menu: Int? = null
    var mat_menu_status: String? = null
    var media_url: String? = null
    var menu_description_text_footer: String? = null
    var menu_description_text_header: String? = null
    var menu_id: Long? = null
    var menu_order: Int? = null
    var menu_title: String? = null
    var show_on_website_only: Int? = null
    /** "active" when the menu is on today; anything else set means it is off now. */
    var today: String? = null

    /**
     * An empty or missing today gives no schedule, so the menu counts as active.
     */
    val isInactive: Boolean get() = !today.isNullOrEmpty() && today != "active"
    /**
     * Html.fromHtml turns the stored HTML into styled text; a missing header stays null.
     */
    val menuHeader: CharSequence? get() = menu_description_text_header?.let { Html.fromHtml(it) }
    val menuFooter: CharSequence? get() = menu_description_text_footer?.let { Html.fromHtml(it) }
    val htmlHeader: CharSequence get() = Html.fromHtml(menu_title.orEmpty())

    fun hasFooter() = !menu_description_text_footer.isNullOrEmpty()
    /**
     * Flags are ints and only 1 turns one on, so null or 0 mean off.
     */
    fun allowCustomize() = allow_custom_button == 1
    fun allowAddition() = allow_additions == 1
}
