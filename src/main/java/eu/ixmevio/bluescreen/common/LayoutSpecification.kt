package eu.ixmevio.bluescreen.common

import android.view.View
import eu.ixmevio.bluescreen.utilities.resizeViewLayoutWith

/**
 * The laid-out size that a program directory scroller publishes; each program cell of that row
 * takes it. A cell that has it already is left alone, so no new layout pass is requested.
 */
class LayoutSpecification(val width: Int, val height: Int) {
    fun modifyLayoutParameter(view: View) {
        if (view.layoutParams.width != width || view.layoutParams.height != height)
            resizeViewLayoutWith(view, width, height)
    }
}
