package store.dpos.com.v2.model.menu

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * An absolute media_url is kept; a relative one is put under the server URL given by the system property
 * store.server.url (the override the app's network setup also reads), else left as it is.
 */
fun fullMediaUrl(mediaUrl: String?): String {
    val path = mediaUrl.orEmpty().trim()
    if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path
    val base = System.getProperty("store.server.url").orEmpty()
    return if (base.isEmpty()) path else base.trimEnd('/') + "/" + path.trimStart('/')
}

internal val parcelGson = Gson()

/**
 * Parcels a model as its JSON (the same form the server sends), for models holding RealmLists,
 * which Parcelize cannot read back as RealmLists.
 */
class GsonCreator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = parcelGson.fromJson(source.readString(), type)

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
}

fun Parcel.writeJson(model: Any) = writeString(parcelGson.toJson(model))
