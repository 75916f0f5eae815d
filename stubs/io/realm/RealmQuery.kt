// Stand-in for Realm's io.realm.RealmQuery: filters a snapshot of one table of the in-memory io.realm.Realm
// stand-in by field values read through reflection.
package io.realm

class RealmQuery<E> internal constructor(private val clazz: Class<E>, private var rows: List<E>) {

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = filter(fieldName, value)
    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = filter(fieldName, value)
    fun equalTo(fieldName: String, value: Long?): RealmQuery<E> = filter(fieldName, value)
    fun equalTo(fieldName: String, value: Boolean?): RealmQuery<E> = filter(fieldName, value)

    fun findAll(): List<E> = rows

    fun findFirst(): E? = rows.firstOrNull()

    private fun filter(fieldName: String, value: Any?): RealmQuery<E> {
        val field = Realm.fieldsOf(clazz).firstOrNull { it.name == fieldName }
            ?: throw IllegalArgumentException("No stored field '$fieldName' in ${clazz.simpleName}")
        rows = rows.filter { same(field.get(it), value) }
        return this
    }

    /** Numbers match by value whatever their boxed type (an Int query on a Long field). */
    private fun same(stored: Any?, wanted: Any?): Boolean = when {
        stored is Number && wanted is Number ->
            if (stored is Double || stored is Float) stored.toDouble() == wanted.toDouble()
            else stored.toLong() == wanted.toLong()
        else -> stored == wanted
    }
}
