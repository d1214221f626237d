/*
 * Extension functions on UIUtilities act on the Activity it holds: orientation, soft keyboard,
 * full-screen flag, navigation bar, action bar and title. UIS is one shared instance whose
 * activity must be set first, since each extension throws when it is null.
 */
package eu.ixmevio.bluescreen.utilities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

class UIUtilities(var activity: Activity? = null)

val UIS = UIUtilities()

/**
 * Returns the orientation in effect before the change, so the caller can restore it by assigning
 * it back; portraitOnly follows the same contract.
 */
fun UIUtilities.enableRotation(): Int {
    val previous = activity!!.requestedOrientation
    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    return previous
}

fun UIUtilities.portraitOnly(): Int {
    val previous = activity!!.requestedOrientation
    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    return previous
}

fun UIUtilities.hideKeyboard(view: View) {
    val imm = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun UIUtilities.fullScreen() {
    activity!!.window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
}

fun UIUtilities.defullScreen() {
    activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun UIUtilities.hideVirtualNavigationKeys() {
    // Replaces all system UI visibility flags with hide-navigation alone, clearing any set
    // earlier.
    activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
}

fun UIUtilities.showVirtualNavigationKeys() {
    // xor flips the hide-navigation bit and leaves the other flags as they are.
    activity!!.window.decorView.systemUiVisibility =
        activity!!.window.decorView.systemUiVisibility xor

                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
}

fun UIUtilities.hideActionBar() {
    // AppCompat activities keep their bar in supportActionBar, so the platform actionBar serves
    // only other activities; a missing bar does nothing.
    if (activity is AppCompatActivity) {
        (activity as AppCompatActivity).supportActionBar?.hide()
    } else {
        activity!!.actionBar?.hide()
    }
}

fun UIUtilities.showActionBar() {
    if (activity is AppCompatActivity) {
        (activity as AppCompatActivity).supportActionBar?.show()
    } else {
        activity!!.actionBar?.show()
    }
}

fun UIUtilities.setTitle(title: String) {
    activity!!.title = title
}

/**
 * Reified T lets T::class.java be read at the call site; the model is scoped to the fragment, so
 * repeated calls for it return the same instance.
 */
inline fun <reified T : ViewModel> modelOfFragment(fragment: Fragment): T {
    return ViewModelProviders.of(fragment).get(T::class.java)
}
