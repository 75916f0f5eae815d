// Stand-in for Realm's io.realm.RealmModel and io.realm.RealmObject (Realm's native database cannot load
// here): the marker types the app's model classes extend so the in-memory io.realm.Realm stand-in stores them.
package io.realm

/** A class whose objects the Realm stand-in stores, one table per class. */
interface RealmModel

/** Base class of the app's stored models. */
open class RealmObject : RealmModel
