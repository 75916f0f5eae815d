// Stand-in for Realm's io.realm.Realm (its native library cannot load on this host): an in-memory object
// store, one table per model class. Saving an object appends it (once) and, as Realm does, also saves the
// models it links to (fields and RealmLists).
package io.realm

import android.content.Context
import io.realm.annotations.Ignore
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap

class Realm private constructor() {
    companion object {
        private val tables = HashMap<Class<*>, MutableList<Any>>()

        /** Opens the store for the app: it starts empty. */
        @JvmStatic
        fun init(context: Context) = synchronized(tables) { tables.clear() }

        /** A query over a snapshot of the stored objects of [clazz]. */
        @JvmStatic
        fun <E> where(clazz: Class<E>): RealmQuery<E> = synchronized(tables) {
            RealmQuery(clazz, tables[clazz].orEmpty().map { clazz.cast(it) })
        }

        @JvmStatic
        fun save(obj: RealmModel) = synchronized(tables) { store(obj, IdentityHashMap()) }

        /** Removes every stored object of [clazz]. */
        @JvmStatic
        fun delete(clazz: Class<*>) = synchronized(tables) { tables.remove(clazz); Unit }

        private fun store(obj: Any, seen: IdentityHashMap<Any, Any>) {
            if (seen.put(obj, obj) != null) return
            val fields = fieldsOf(obj.javaClass)
            val table = tables.getOrPut(obj.javaClass) { ArrayList() }
            if (table.none { it === obj }) table.add(obj)
            for (field in fields) {
                when (val value = field.get(obj)) {
                    is RealmModel -> store(value, seen)
                    is Collection<*> -> value.forEach { if (it is RealmModel) store(it, seen) }
                }
            }
        }

        /** The stored (non-static, not @Ignore) fields of [clazz] and its model superclasses. */
        internal fun fieldsOf(clazz: Class<*>): List<Field> =
            generateSequence<Class<*>>(clazz) { it.superclass }
                .takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(Ignore::class.java) }
                .onEach { it.isAccessible = true }
                .toList()
    }
}
