/*
 * Builds picture URIs. A string that isJSONNull accepts becomes the platform gallery icon,
 * addressed under the registered activity's package, and any other string is parsed as is.
 */
package eu.ixmevio.bluescreen.common

import android.app.Activity
import android.net.Uri
import eu.ixmevio.bluescreen.utilities.isJSONNull

object CommonURIs {
    var activity: Activity? = null

    val packageName: String?
        get () = activity?.packageName
}

/**
 * The !! throws if no activity has been stored in CommonURIs yet.
 */
fun emptyPicture() =
    Uri.parse(
        "android.resource://" + CommonURIs.packageName!!
                + "/" + android.R.drawable.ic_menu_gallery
    )


fun pictureURIForStr(x: String?): Uri = when  {
    isJSONNull(x) -> emptyPicture()
    else -> Uri.parse(x)
}
