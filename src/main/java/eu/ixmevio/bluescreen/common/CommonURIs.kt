package eu.ixmevio.bluescreen.common

import android.app.Activity

/**
 * Holds the Activity that supplies packageName; packageName is null until activity is set.
 */
object CommonURIs {
    var activity: Activity? = null

    val packageName: String?
        get () = activity?.packageName
}
