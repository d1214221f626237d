@file:JvmName("CommonURIsKt")

package eu.ixmevio.bluescreen.common

import android.net.Uri
import eu.ixmevio.bluescreen.utilities.isJSONNull

/**
 * Throws NullPointerException if called before CommonURIs.activity is assigned.
 */
fun emptyPicture() =
    Uri.parse(
        "android.resource://" + CommonURIs.packageName!!
                + "/" + android.R.drawable.ic_menu_gallery
    )


/**
 * JSON-null input falls back to the gallery placeholder.
 */
fun pictureURIForStr(x: String?): Uri = when  {
    isJSONNull(x) -> emptyPicture()
    else -> Uri.parse(x)
}
