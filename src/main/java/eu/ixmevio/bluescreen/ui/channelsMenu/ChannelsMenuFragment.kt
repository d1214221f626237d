package eu.ixmevio.bluescreen.ui.channelsMenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import eu.ixmevio.bluescreen.R
import eu.ixmevio.bluescreen.common.CHANNEL_LIST_PERIOD
import eu.ixmevio.bluescreen.common.Channel
import eu.ixmevio.bluescreen.ui.channelItem.ChannelItemFragment
import eu.ixmevio.bluescreen.ui.video.PLAYING_URI

import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

class ChannelsMenuFragment : Fragment() {

    /**
     * The setter builds item fragments before storing the list, then stamps the time that the
     * hourly reload check compares against.
     */
    @set:ChannelListObserver
    private var _channels: List<Channel>? = null
        set(value) {
            channelItemFragmentBuilder(value)
            field = value
            _lastChannelsModify = Date().time
        }

    private lateinit var _channelsData: ChannelsMenuModel

    private var _lastChannelsModify: Long = 0
    private var _channelFragments = LinkedList<ChannelItemFragment>()

    /**
     * A one-shot task fires after 2000 ms and schedules the next one, so each run keeps the chain
     * going. The finally blocks reschedule even when a step throws, until the timer is cancelled.
     */
    fun startDirectoriesTimer() {
        try {
            _timer.schedule(object : TimerTask() {
                override fun run() {
                    val reset = {
                        try {
                            _channelsData.resetChannelsData()
                        } finally {
                            startDirectoriesTimer()
                        }
                    }
                    val showProgramDirectories = {
                        activity?.runOnUiThread {
                            try {
                                // This is the longest playing-or-preparing list over all channels, so
                                // rows align. For example, sizes 3 and 5 give 5 for every fragment.
                                // With no channels it is 0.
                                val maxLength = _channels?.map { it.programs.playingsOrPrepares().size }?.maxOrNull() ?: 0
                                _channelFragments.forEach { it.adjustDirectory(maxLength) }
                            } finally {
                                startDirectoriesTimer()
                            }
                        } ?: startDirectoriesTimer()
                    }

                    // Reload the channel list once it is older than an hour, otherwise only refresh the directories
                    if (Date().time - _lastChannelsModify > CHANNEL_LIST_PERIOD) reset() else showProgramDirectories()
                }
            }, 2000)
        } catch (e: IllegalStateException) {
            // onDestroy cancelled the timer, which ends the chain here.
        }
    }

    private val _timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model is scoped to the activity, so the channel list outlives fragment recreation.
        // The call throws if the fragment is not attached.
        _channelsData = ViewModelProviders.of(activity!!).get(ChannelsMenuModel::class.java)
        // The weak reference lets the companion reach the latest fragment without keeping it
        // alive.
        instance = WeakReference(this)
    }

    override fun onDestroy() {
        _timer.cancel()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.channels_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _channelsData.channelsData.observe(viewLifecycleOwner, Observer<List<Channel>> { _channels = it })
        startDirectoriesTimer()
    }

    private fun channelItemFragmentBuilder(v: List<Channel>?) {
        // A null or empty list only shows a toast. Existing fragments stay unchanged; otherwise the
        // new rows replace every row shown, also those restored with the screen.
        if (v.isNullOrEmpty()) Toast.makeText(context, context!!.resources.getText(R.string.no_channels_found), Toast.LENGTH_SHORT).show()
        else {
            val maxLength = v.map { it.programs.playingsOrPrepares().size }.maxOrNull() ?: 0
            // Duplicate URIs keep the last channel.
            val channelsMap = v.map { it.URI to it }.toMap()
            val transaction = fragmentManager!!.beginTransaction()
            fragmentManager!!.fragments.filterIsInstance<ChannelItemFragment>().forEach { transaction.remove(it) }
            _channelFragments.clear()
            // This runs after the commit, once fragments are attached, and gives each row the
            // channel of its tag.
            transaction.runOnCommit {
                _channelFragments.forEach {
                    it.channel = channelsMap[it.tag]
                    it.adjustDirectory(maxLength)
                }
            }
            v.forEach { channel ->
                val fragment = ChannelItemFragment()
                PLAYING_URI.observe(
                        fragment,
                        Observer { uri -> fragment.currentPlayingURI = uri }
                )
                _channelFragments.add(fragment)
                // The tag is the channel URI, which the commit callback uses for the lookup.
                transaction.add(R.id.channels_layout, fragment, channel.URI)
            }
            transaction.commit()
        }
    }

    companion object {
        var instance: WeakReference<ChannelsMenuFragment>? = null
        /**
         * Returns null when no fragment exists or it was collected.
         */
        fun getProgramDirectoryViewScrollModel(): MutableLiveData<ProgramDirectoryViewScrollData>? {
            instance?.get()?.let { fragment ->
                return ViewModelProviders.of(fragment).get(ProgramDirectoryViewScrollModel::class.java).scrollData
            } ?: return null
        }
    }
}
