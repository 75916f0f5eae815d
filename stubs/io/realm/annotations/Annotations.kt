// Stand-in for Realm's io.realm.annotations.PrimaryKey and io.realm.annotations.Ignore: field annotations the
// in-memory io.realm.Realm stand-in reads at run time.
package io.realm.annotations

/** Saving an object replaces the stored object of its class whose field holds the same value. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey

/** The field is not stored: queries cannot name it and saving does not follow it. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Ignore
