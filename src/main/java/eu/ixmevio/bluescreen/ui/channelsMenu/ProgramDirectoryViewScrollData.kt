/*
 * Mutable holder pairing a view with an integer step, both reassignable.
 */
package eu.ixmevio.bluescreen.ui.channelsMenu

import android.view.View

class ProgramDirectoryViewScrollData(var view: View, var step: Int)
