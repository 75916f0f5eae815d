// Stand-in for Realm's io.realm.RealmQuery: filters a snapshot of one table of the in-memory io.realm.Realm
// stand-in by field values read through reflection.
package io.realm

class RealmQuery<E> internal constructor(private val clazz: Class<E>, private var rows: List<E>) {

    fun equalTo(fieldName: String, value: Long?): RealmQuery<E> {
        val field = Realm.fieldsOf(clazz).firstOrNull { it.name == fieldName }
            ?: throw IllegalArgumentException("No stored field '$fieldName' in ${clazz.simpleName}")
        rows = rows.filter { field.get(it) == value }
        return this
    }

    fun findAll(): List<E> = rows

    fun findFirst(): E? = rows.firstOrNull()
}
