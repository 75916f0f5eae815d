// Stand-in for Realm's io.realm.RealmList: the list type of a model's to-many links; here a plain ArrayList
// whose model elements the Realm stand-in also stores in their own tables when their owner is saved.
package io.realm

class RealmList<E>() : ArrayList<E>() {
    constructor(vararg items: E) : this() {
        addAll(items)
    }
}
