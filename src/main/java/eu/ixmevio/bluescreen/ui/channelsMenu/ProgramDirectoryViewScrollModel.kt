/*
 * ViewModel holding one LiveData of scroll data, which starts with no value.
 */
package eu.ixmevio.bluescreen.ui.channelsMenu

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ProgramDirectoryViewScrollModel : ViewModel() {
    val scrollData = MutableLiveData<ProgramDirectoryViewScrollData>()
}
