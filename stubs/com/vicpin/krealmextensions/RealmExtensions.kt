// Stand-in for Kotlin-Realm-Extensions (com.vicpin.krealmextensions, not served here): extension functions
// that query and save models through the in-memory io.realm.Realm stand-in. The receiver of the single-object
// forms only names the model class (e.g. `StoreLocation().queryAll()`).
package com.vicpin.krealmextensions

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery

fun <T : RealmObject> T.queryAll(): List<T> = Realm.where(javaClass).findAll()

fun <T : RealmObject> T.queryFirst(query: RealmQuery<T>.() -> Unit): T? = Realm.where(javaClass).apply(query).findFirst()

fun <T : RealmObject> T.query(query: RealmQuery<T>.() -> Unit): List<T> = Realm.where(javaClass).apply(query).findAll()

fun <T : RealmObject> T.save() = Realm.save(this)

fun <T : RealmObject> Collection<T>.saveAll() = forEach { Realm.save(it) }

/** Removes every stored object of the receiver's class. */
fun <T : RealmObject> T.deleteAll() = Realm.delete(javaClass)
