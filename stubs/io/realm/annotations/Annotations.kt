// Stand-in for Realm's io.realm.annotations.Ignore: a field annotation the in-memory io.realm.Realm stand-in
// reads at run time.
package io.realm.annotations

/** The field is not stored: queries cannot name it and saving does not follow it. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Ignore
