package eu.ixmevio.bluescreen.utilities

import android.app.Activity

/**
 * The activity is optional and can be replaced; it defaults to null.
 */
class UIUtilities(var activity: Activity? = null)
