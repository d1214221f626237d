/*
 * Holds the two text values a program cell observes: its name and its formatted start-time line.
 */
package eu.ixmevio.bluescreen.ui.programDirectory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ProgramDirectoryItemModel : ViewModel() {
    val programName: MutableLiveData<String> = MutableLiveData()
    val programStart: MutableLiveData<String> = MutableLiveData()

}
