/*
 * Shared LiveData through which fragment and video views exchange playback state.
 */
package eu.ixmevio.bluescreen.ui.video

import androidx.lifecycle.MutableLiveData

val PLAYING_URI = MutableLiveData<String>()

val SHOW_PROGRESSBAR = MutableLiveData<Boolean>()


val PROGRAM_NAME = MutableLiveData<String>()
