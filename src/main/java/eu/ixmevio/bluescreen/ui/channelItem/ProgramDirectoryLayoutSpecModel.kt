/*
 * Holds one layout specification as live data, shared by a channel row and its items.
 */
package eu.ixmevio.bluescreen.ui.channelItem

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import eu.ixmevio.bluescreen.common.LayoutSpecification

public class ProgramDirectoryLayoutSpecModel : ViewModel()
{
    public val data = MutableLiveData<LayoutSpecification>()
}
