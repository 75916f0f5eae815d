/*
 * Visibility shorthands. When false, the conditional forms hide with GONE, which frees layout
 * space, or with INVISIBLE, which keeps it.
 */
package store.dpos.com.v2.extension

import android.view.View

fun View.invisible() {
  this.visibility = View.INVISIBLE
}

fun View.visible() {
  this.visibility = View.VISIBLE
}

fun View.gone() {
  this.visibility = View.GONE
}

fun View.visibleIf(isVisible: Boolean) {
  this.visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.visibleIfElseInvisible(isVisible: Boolean) {
  this.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}
