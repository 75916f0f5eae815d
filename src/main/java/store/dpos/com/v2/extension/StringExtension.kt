/*
 * Helpers that hash, validate, tidy and reformat strings, mostly turning date and time text into
 * display forms. Each date converter parses with one SimpleDateFormat pattern and formats with
 * another. On a ParseException it prints the stack trace and returns the receiver unchanged.
 * getMinutesLate falls back to convertToETA, which hands dates DateUtil.isToday rejects on to
 * convertDateToCorrectFormat.
 */
package store.dpos.com.v2.extension

import android.graphics.Color
import android.text.TextUtils
import android.util.Patterns
import com.mcxiaoke.koi.HASH
import store.dpos.com.v1.utils.DateUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

fun String.toMD5(): String {
  return HASH.md5(this)
}

/**
 * Text that Color.parseColor rejects yields white instead of an exception.
 */
fun String.parseColor(): Int {
  return try {
    Color.parseColor(this)
  } catch (e: Exception) {
    Color.WHITE
  }
}

fun String.cleanString(): String {
  // Only the exact text "null" becomes empty; anything else is just trimmed.
  return if (this == "null") "" else this.trim()
}

fun String.cleanAddress(): String {
  // remove double spaces
  var address = this
  // Loops because one replace pass over four spaces still leaves two.
  while (address.contains("  ")) {
    address = address.replace("  ", " ")
  }

  var startIndex = 0
  var endIndex = address.length - 1
  var startFound = false

  // Walks forward past leading characters at or below ' ', then backward past trailing ones.
  // All-blank or empty input ends with an empty result.
  while (startIndex <= endIndex) {
    val index = if (startFound) endIndex else startIndex
    val match = address[index] <= ' '

    if (!startFound) {
      if (!match)
        startFound = true
      else
        startIndex += 1
    } else {
      if (!match)
        break
      else
        endIndex -= 1
    }
  }
  return address.subSequence(startIndex, endIndex + 1).toString()
}

fun String.isValidEmail(): Boolean {
  return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun String.isValidPassword(): Boolean {
  // Only length is checked, so six or more characters pass.
  return !TextUtils.isEmpty(this) && this.length > 5
}

fun String.isValidAusPhoneNumber(): Boolean {
  val checkedString = this.cleanString()

  // After cleaning, an 8-character number must not start with 0 or 1. A 10-character one needs a
  // listed prefix, so "0412345678" passes and "0512345678" fails. Inner spaces change the length
  // and fail.
  return when (checkedString.length) {
    8 -> (checkedString[0] != '0' && checkedString[0] != '1')
    10 -> {
      val areaCodes = arrayOf("02", "04", "03", "07", "08")
      checkedString.substring(0, 2) in areaCodes
    }
    else -> false
  }
}

fun String.nullIfEmpty() = if (this.isEmpty()) null else this

/**
 * Turns the two characters backslash-apostrophe into a plain apostrophe.
 */
fun String.removeSlash() = this.replace("\\'", "'")

fun String.getMilliseconds(): Long {
  // Parsing in UTC gives the offset from midnight, so "01:30:00" yields 5400000. Unparseable text
  // yields 0.
  val dateFormat = SimpleDateFormat("HH:mm:ss")
  dateFormat.timeZone = TimeZone.getTimeZone("UTC")
  return try {
    val date = dateFormat.parse(this)
    date.time
  } catch (e: ParseException) {
    0L
  }

}

fun String.convertTimeTo12HourFormat(): String {
  var timeStamp = this
  try {
    val sdf = SimpleDateFormat("HH:mm:ss")
    val dt = sdf.parse(timeStamp)
    // "14:05:00" becomes "02:05" plus the default locale's PM marker.
    val sdfs = SimpleDateFormat("hh:mm a")

    timeStamp = sdfs.format(dt)
  } catch (e: ParseException) {
    e.printStackTrace()
  }
  return timeStamp
}

fun String.convertDateToCorrectFormat(): String {
  var timeStamp = this
  try {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val dt = sdf.parse(timeStamp)
    val sdfs = SimpleDateFormat("MMM dd, yyyy hh:mm a")

    timeStamp = sdfs.format(dt)
  } catch (e: ParseException) {
    e.printStackTrace()
  }
  return timeStamp
}

fun String.convertToETA(): String {
  // Only dates DateUtil.isToday accepts are shortened to their time of day.
  if (!DateUtil.isToday(this)) {
    return this.convertDateToCorrectFormat()
  }

  var timeStamp = this
  try {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val dt = sdf.parse(timeStamp)
    val sdfs = SimpleDateFormat("hh:mm a")

    timeStamp = sdfs.format(dt)
  } catch (e: ParseException) {
    e.printStackTrace()
  }
  return timeStamp
}

fun String.convertOrderDateToCorrectFormat(): String {
  var timeStamp = this
  try {
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    val dt = sdf.parse(timeStamp)
    val sdfs = SimpleDateFormat("MMM dd, yyyy")

    timeStamp = sdfs.format(dt)
  } catch (e: ParseException) {
    e.printStackTrace()
  }
  return timeStamp
}

fun String.convertOrderDateToDay(): String {
  var timeStamp = this
  try {
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    // "today" means the current date and is not parsed. Other text yields its two-digit day of
    // month.
    val date = if (timeStamp == "today")
      Date()
    else
      sdf.parse(timeStamp)

    val sdfs = SimpleDateFormat("dd")

    timeStamp = sdfs.format(date)
  } catch (e: ParseException) {
    e.printStackTrace()
  }
  return timeStamp
}

fun String.convertOrderDateToday(): String {
  var timeStamp = this
  try {
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    // Turns "today" into the current date in yyyy-MM-dd form; other dates are parsed and written
    // back in that form.
    val date = if (timeStamp == "today")
      Date()
    else
      sdf.parse(timeStamp)

    val sdfs = SimpleDateFormat("yyyy-MM-dd")

    timeStamp = sdfs.format(date)
  } catch (e: ParseException) {
    e.printStackTrace()
  }
  return timeStamp
}

fun String.getMinutesLate(): String {
  try {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val eta = sdf.parse(this)
    val currentDateTime = Date()
    // divide by 1000 to convert to seconds since getTime() returns mill secs
    var diff = (currentDateTime.time - eta.time) / 1000 / 60

    // The absolute value makes early and late times both count as a gap.
    if (diff < 0) diff = (diff * -1)

    val hours = diff / 60
    val minutes = diff % 60

    // 135 minutes gives "2h 15m", 120 gives "2 hrs." and 45 gives "45 mins."
    return if (hours > 0) {
      if (minutes > 0) "${hours}h ${minutes}m" else "$hours hrs."
    } else "$minutes mins."

  } catch (e: ParseException) {
    e.printStackTrace()
  }

  // Reached only after a parse failure.
  return this.convertToETA()
}

fun String.convertOrderDateToWordDay(): String {
  var timeStamp = this
  try {
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    val date = if (timeStamp == "today")
      Date()
    else
      sdf.parse(timeStamp)

    // EEE gives the abbreviated weekday name in the default locale.
    val sdfs = SimpleDateFormat("EEE")

    timeStamp = sdfs.format(date)
  } catch (e: ParseException) {
    e.printStackTrace()
  }
  return timeStamp
}

/**
 * String.format uses the default locale for the decimal separator; 3.5 gives "$3.50".
 */
fun Double.toPriceString() = "\$${String.format("%.2f", this)}"

fun String.concatIfNotExisting(toConcat: String, withNextLine: Boolean): String {
  var str = this
  // The newline is appended only together with new text, never on its own.
  if (!this.contains(toConcat)) {
    str = str.plus(toConcat)
    if (withNextLine) str = str.plus("\n")
  }
  return str
}

fun String.perfectDecimal(beforeDecimal: Int, afterDecimal: Int): String {
  var str = this
  // Reads str[0], so the receiver must be non-empty. ".5" is treated as "0.5".
  if (str[0] == '.') str = "0" + str

  var max = str.length

  var rFinal = ""
  var after = false
  var i = 0
  var up = 0
  var decimal = 0
  var t: Char

  // Copies characters until one would pass a limit, then returns the copy. With limits 3 and 2,
  // "12345.678" gives "123" and "12.345" gives "12.34".
  while (i < max) {
    t = str[i]

    if (t != '.' && !after) {
      up++
      if (up > beforeDecimal) return rFinal

    } else if (t == '.') {
      after = true

    } else {
      decimal++
      if (decimal > afterDecimal) return rFinal
    }
    rFinal += t
    i++
  }

  return rFinal
}
