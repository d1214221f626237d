/*
 * Shows one channel as a clickable row with its name, logo and a program directory made of child
 * item fragments. Setting channel fills in the name and logo and, like setting currentPlayingURI,
 * recolors the name by comparing the channel URI with the shared PLAYING_URI value. Clicking the
 * row posts the channel as the one to play. adjustDirectory resizes the item list in one child
 * transaction, or cuts it to a single no EPG item when the channel has no programs. Only after
 * that transaction commits does it fill the items with playing or preparing programs and pad the
 * rest with empty ones.
 */
package eu.ixmevio.bluescreen.ui.channelItem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import eu.ixmevio.bluescreen.R
import eu.ixmevio.bluescreen.common.Channel
import eu.ixmevio.bluescreen.common.EMPTY_PROGRAM
import eu.ixmevio.bluescreen.common.NOEPG_PROGRAM
import eu.ixmevio.bluescreen.common.Program
import eu.ixmevio.bluescreen.common.pictureURIForStr
import eu.ixmevio.bluescreen.ui.channelsMenu.ChannelsMenuFragment
import eu.ixmevio.bluescreen.ui.programDirectory.ProgramDirectoryContainerView
import eu.ixmevio.bluescreen.ui.programDirectory.ProgramDirectoryItemFragment
import eu.ixmevio.bluescreen.ui.video.PLAYING_URI
import eu.ixmevio.bluescreen.ui.video.PROGRAM_NAME
import eu.ixmevio.bluescreen.utilities.LivelyImageView
import eu.ixmevio.bluescreen.utilities.UIS
import eu.ixmevio.bluescreen.utilities.setTitle

import java.util.LinkedList
import java.util.TreeSet

class ChannelItemFragment : Fragment(), View.OnClickListener
{
    // Set in onCreateView; adjustDirectory reads it to find the items' container.
    private var _rootView: View? = null

    // Looked up on every access, but ViewModelProviders returns the same instance for this
    // fragment, so the row and all its items share one layout spec.
    private val model: ProgramDirectoryLayoutSpecModel
        get() = ViewModelProviders.of(this).get(ProgramDirectoryLayoutSpecModel::class.java)

    // Child items in display order; the list is kept equal to what the transactions add to and
    // remove from the container.
    private val _directory = LinkedList<ProgramDirectoryItemFragment>()

    // Needs the view to exist, because configureChannel calls requireView, which throws before
    // onCreateView.
    public var channel: Channel? = null
        set(value) {
            field = value
            this.configureChannel()
        }

    public var currentPlayingURI: String? = null
        set(value) {
            field = value
            this.setTextColor()
        }

    // Set when a directory transaction starts and cleared only in its commit callback, so
    // adjustDirectory calls in between are ignored.
    @Volatile
    public var isAdjusting = false

    private fun buildItem(): ProgramDirectoryItemFragment
    {
        val fragment = ProgramDirectoryItemFragment(this)

        // Every item follows this fragment's single layout spec and stops when the item's
        // lifecycle ends.
        this.model.data.observe(
            fragment,
            Observer { fragment.layoutSpec = it }
        )
        return fragment
    }

    private fun setTextColor()
    {
        var value = PLAYING_URI.value
        val channelNameTextView = this.view?.findViewById<TextView>(R.id.channel_name)
        // A missing playing URI never matches, not even a channel without URI
        val color = this.context?.resources?.getColor(
            if (this.channel?.URI == (value ?: false))  android.R.color.holo_blue_light else android.R.color.darker_gray,
            context?.theme
        ) ?: return
        channelNameTextView?.setTextColor(color)
    }

    private fun configureChannel()
    {
        val channel = this.channel ?: return

        val view = this.requireView()
        val channelNameTextView = view.findViewById<TextView>(R.id.channel_name)
        channelNameTextView.text = channel.name ?: this.context!!.resources.getText(R.string.NO_NAME)

        val livelyImageValue = pictureURIForStr(channel.logoURI).toString()
        val channelLogoImageView = view.findViewById<LivelyImageView>(R.id.channel_logo)
        channelLogoImageView.uri = livelyImageValue

        this.setTextColor()
    }


    //#region - Fragment and listener overrides

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val rootView = inflater.inflate(
            R.layout.channel_item,
            container,
            false)

        this._rootView = rootView

        val programDirectoryContainerView =
            rootView.findViewById<ProgramDirectoryContainerView>(R.id.program_directory)

        // Skipped when there is no scroll model; observing with the view lifecycle stops the
        // updates when the view is destroyed.
        ChannelsMenuFragment.getProgramDirectoryViewScrollModel()?.observe(
            this.viewLifecycleOwner,
            Observer { programDirectoryContainerView.scrollData = it }
        )
        // The container gets the live data itself, not its current value.
        programDirectoryContainerView.layoutSpec = this.model.data

        _rootView!!.setOnClickListener(this)
        return _rootView
    }

    override fun onClick(v: View?)
    {
        // postValue delivers the values on the main thread later, so observers see them
        // asynchronously; the channel must be set or this throws.
        PLAYING_URI.postValue(this.channel!!.URI)
        PROGRAM_NAME.postValue(this.channel!!.name)
        UIS.setTitle(this.channel!!.name)
    }

    //#endregion

    //#region - Directory adjusting

    public fun adjustDirectory(maxItemsCount: Int)
    {
        // Committing after the state is saved throws, so nothing is adjusted then, and the
        // directory and the lock stay as they were.
        if (false == this.isAdded || this.isStateSaved) return
        if (true == this.isAdjusting) return

        this.isAdjusting = true
        // A channel without a program directory shows the single no EPG item instead of padding.
        val itemsCount = if (this.channel?.programs.isNullOrEmpty()) 0 else maxItemsCount

        val container = this._rootView!!.findViewById<LinearLayout>(R.id.program_dir_linear)
        val transaction = this.childFragmentManager.beginTransaction()
        // Runs after the transaction's adds and removes have executed, so every item in the
        // directory is added before it is configured; itemsCount is the value from this call.
        transaction.runOnCommit {
            this.isAdjusting = false
            if (itemsCount > 0) {
                // TreeSet sorts the programs by their natural ordering and drops duplicates.
                val playingsOrPrepares =
                    TreeSet<Program>(this.channel!!.programs.playingsOrPrepares())

                this.configureNewViewsPrograms(playingsOrPrepares)
                this.configureRemainingNullViewsPrograms(playingsOrPrepares.size, itemsCount)
            }
        }

        if (itemsCount > 0) {
            this.adjustFullEPG(container, transaction, itemsCount)
        } else {
            this.adjustNoEPG(container, transaction)
        }

        transaction.commit()
    }

    // Gives the k-th program in sorted order to the k-th item.
    private fun configureNewViewsPrograms(playingsOrPrepares: TreeSet<Program>)
    {
        var index = 0
        
        for (program in playingsOrPrepares) {
            this._directory[index++].configureView(program)
        }
    }


    // Example: 2 programs and itemsCount 5 leave items 2, 3 and 4 showing EMPTY_PROGRAM.
    private fun configureRemainingNullViewsPrograms(playingsOrPreparesSize: Int, itemsCount: Int)
    {
        for (index in playingsOrPreparesSize until itemsCount) {
            this._directory[index].configureView(EMPTY_PROGRAM)
        }
    }

    // Trims or grows the directory to exactly itemsCount items: with 6 items and itemsCount 4,
    // items 4 and 5 are removed; with 2 items, two new ones are appended.
    private fun adjustFullEPG( container: LinearLayout,
                               transaction: FragmentTransaction,
                               itemsCount: Int )
    {
        if (this._directory.size > itemsCount) {
            var viewList = this._directory.subList(itemsCount, this._directory.size)

            for (view in viewList) {
                transaction.remove(view)
            }

            // Copy first: the sub list is a view of the list being modified
            this._directory.removeAll(viewList.toList())

        } else if (this._directory.size < itemsCount) {
            for (index in this._directory.size until itemsCount) {
                val view = this.buildItem()
                transaction.add(container.id, view)
                this._directory.add(view)
            }
        }
    }

    // Cuts the directory to one item showing NOEPG_PROGRAM and reuses the first item when there is
    // one.
    private fun adjustNoEPG( container: LinearLayout,
                             transaction: FragmentTransaction )
    {
        if (this._directory.size > 0) {
            // If the first item already shows NOEPG_PROGRAM, nothing is removed or reconfigured.
            if (this._directory.first.program == NOEPG_PROGRAM) {
                return
            }

            val viewList = this._directory.subList(1, this._directory.size)

            for (view in viewList) {
                transaction.remove(view)
            }

            // Copy first: the sub list is a view of the list being modified
            this._directory.removeAll(viewList.toList())

            this._directory.first.configureView(NOEPG_PROGRAM)

        } else {
            val view = this.buildItem()
            view.configureView(NOEPG_PROGRAM)
            transaction.add(container.id, view)
            this._directory.add(view)
        }
    }

    //#endregion
}
