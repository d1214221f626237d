/*
 * Stateless helpers for minute arithmetic against the clock, reflection over annotated setters,
 * HTTP text fetching with bounded redirects, a self-closing dialog, view layout and JSON
 * conversion. No function keeps state between calls; each works only from its arguments, the
 * system clock or a passed Context, so they can be called in any order.
 */
package eu.ixmevio.bluescreen.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.util.Log
import android.view.View
import eu.ixmevio.bluescreen.R
import org.json.JSONArray
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import kotlin.jvm.annotationClass
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty

const val EMPTY_STR = ""

/**
 * Whole minutes since origin, an epoch-millisecond timestamp; integer division truncates, so
 * 119999 ms ago gives 1, and a future origin gives zero or less.
 */
fun duringMinutes(origin: Long) = Date().getTime().let { (it - origin) / (1000 * 60) }
// 计算剩余时间（以分钟计）
fun leftMinutes(future: Long) = Date().getTime().let { (future - it) / (1000 * 60) }

/**
 * Keeps only mutable properties whose setter, not the property or getter, carries an annotation of
 * exactly annotationClass; other members are filtered out before the cast, so the cast cannot
 * fail.
 */
fun <T: Annotation> findFieldsByAnnotation(kotlinClazz: KClass<*>, annotationClass: KClass<T>) =
    kotlinClazz.members.filter {
        return@filter it is KMutableProperty<*>
                && it.setter.annotations.map { it.annotationClass }.toSet().contains(annotationClass)
    }.map { it as KMutableProperty<*> }

/**
 * Reads the body of the given URL as text, following 302 redirects
 * until jumpTimesUpper hops are reached. Returns null on any failure.
 */
fun readTextFromUrl(uri: String, jumpTimesUpper: Int = 2, jumpTimes: Int = 0): String? {

    // With the defaults 2 and 0, the first call and one redirected call run, and a second redirect
    // returns null.
    if (jumpTimes >= jumpTimesUpper) {
        return null
    }

    var finalText: String? = null

    // A malformed uri gives a null URL, which skips the fetch and returns the still-null
    // finalText.
    val url: URL? = try {
        URL(uri)
    } catch (e: Exception) {
        null
    }

    if (url != null) {
        // A non-HTTP connection, such as for a file: URL, returns null, and a failure to open
        // returns finalText, still null here.
        val connection = (try {
            url.openConnection()
        } catch (e: Exception) {
            null
        }).let {
            if (it != null) {
                if (it !is HttpURLConnection) {
                    return null
                }
                it
            } else {
                return finalText
            }
        }
        try {
            // Reading responseCode sends the request; any status other than 200 or 302, and any
            // exception, leaves finalText null.
            when (connection.responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    with(connection.content) {
                        if (this is InputStream) {
                            // InputStreamReader without a charset decodes with the platform
                            // default.
                            finalText = InputStreamReader(this).readText()
                            close()
                        } else {
                            return null
                        }
                    }
                }
                HttpURLConnection.HTTP_MOVED_TEMP -> {
                    // Header names are matched in any letter case; the status-line entry has a
                    // null key and is skipped by the safe call.
                    connection.headerFields
                        .filter { it.key?.toLowerCase() == "location" }
                        .let {
                            if (it.isEmpty()) {
                                return null
                            }
                            // Only the first value of the first Location header is followed, as
                            // given, so a relative location fails URL parsing and yields null. The
                            // recursive fetch finishes before the finally block disconnects this
                            // connection.
                            return readTextFromUrl(it.entries.first()?.value?.let {
                                if (it.isEmpty()) {
                                    return null
                                }
                                it.first()
                            } ?: return null, jumpTimesUpper, jumpTimes.plus(1))
                        }
                }
            }
        } catch (e: Exception) { }
        finally {
            // Runs on every path out of the try, including the early returns inside it.
            connection.disconnect()
        }
    }
    return finalText
}

fun alert(context: Context, message: String?, title: String?, holdingTimes: Long = 1000) {

    val builder = AlertDialog.Builder(context)

    val titleOfDialog = title ?: context.resources.getString(R.string.alert)
    val messageOfDialog = message ?: context.resources.getString(R.string.alert)

    // Handler() binds to the calling thread's Looper, so alert must be called from a thread that
    // has one, normally the UI thread.
    val handler = Handler()

    builder.setTitle(titleOfDialog)
    builder.setMessage(messageOfDialog)

    val alert = builder.create()
    alert.show()

    val runnable = Runnable {
        if (alert.isShowing) {
            alert.dismiss()
        }
    }

    // If the dialog is closed first, the pending runnable is removed so it does not hold the
    // dialog until the delay ends.
    alert.setOnDismissListener {
        handler.removeCallbacks(runnable)
    }

    handler.postDelayed(runnable, holdingTimes)

}

/**
 * Mutates the existing LayoutParams and assigns them back, which makes the view request a new
 * layout; a view with no LayoutParams throws.
 */
fun resizeViewLayoutWith(view: View, width: Int, height: Int) = with(view.layoutParams) {
    this.width = width
    this.height = height
    this
}.let { view.layoutParams = it }

/**
 * param s is string typed like this "08:00"
 * the function convert the string to millisecond with today
 * like today at 08:00:00
 */
fun hourMinuteToLong(s: String) =
    (s.split(":").let { (it[0].toLong() * 3600 + it[1].toLong() * 60) * 1000 }).let {
       // Midnight today in the device's time zone, so "08:00" gives today at 08:00 there.
       // Input without a colon throws.
       val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // it is the offset from midnight: "08:30" gives (8*3600 + 30*60)*1000 = 30600000 ms.
        today.timeInMillis + it
    }

/**
 * Skips JSON nulls, so the result can be shorter than data. Without translation each element is
 * cast to T as stored; with it every element must be a String.
 */
fun <T> jsonArrayToList(data: JSONArray, translation: ((String) -> T)? = null): List<T> {
    val list = LinkedList<T>()
    val len = data.length()
    (0..len.minus(1)).forEach {
        if (!data.isNull(it)) {
            data.get(it)?.let {
                if (translation == null) {
                    try {
                        list.add(it as T)
                    } catch (e: Exception) {
                        Log.e("error", e.message ?: "Some mistake when translate $it to Class parameter T")
                    }
                } else {
                    list.add(translation(it as String))
                }
            }
        }
    }
    return list
}

/**
 * Unwraps ContextWrapper layers, such as themed contexts, until an Activity appears; returns null
 * when the chain ends without one, as for an application context.
 */
fun myActivity(view: View): Activity? {
    var context = view.context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * Not trimmed: " NULL " is false, while "NULL" and "   " are true.
 */
fun isJSONNull(x: String?) = x == null || x.isBlank() || setOf("none", "null").contains(x.toLowerCase())
fun strOfResources(context: Context, id: Int) = context.resources.getText(id).toString()
