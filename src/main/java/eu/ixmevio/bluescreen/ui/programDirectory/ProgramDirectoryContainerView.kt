/*
 * Horizontal scroller that shares its scroll steps with sibling scrollers and reports its own
 * size. A user scroll is published through the shared scroll LiveData as this view plus the pixel
 * delta. Assigning scrollData to another instance replays that delta there with the listener
 * detached, so the replay is not published again. Each layout pass posts the current width and
 * height, and so does assigning layoutSpec after layout.
 */
package eu.ixmevio.bluescreen.ui.programDirectory

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import androidx.lifecycle.MutableLiveData
import eu.ixmevio.bluescreen.common.LayoutSpecification
import eu.ixmevio.bluescreen.ui.channelsMenu.ChannelsMenuFragment
import eu.ixmevio.bluescreen.ui.channelsMenu.ProgramDirectoryViewScrollData

class ProgramDirectoryContainerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr, defStyleRes), View.OnScrollChangeListener, View.OnClickListener {

    var layoutSpec: MutableLiveData<LayoutSpecification>? = null
        set(spec) {
            field = spec
            // Before the first layout, width and height are 0, so nothing is posted here and
            // onLayout publishes the size later.
            if (width > 0 && height > 0) {
                // publish the current size right away if already laid out
                spec!!.postValue(LayoutSpecification(width, height))
            }
        }
    var scrollData: ProgramDirectoryViewScrollData? = null
        set(scrollData: ProgramDirectoryViewScrollData?) {
            // The view that produced the step skips it, since it has already scrolled by that
            // amount; field is left unchanged in that case.
            if (scrollData!!.view == this) {
                return
            }
            // suppress calling the listener
            setOnScrollChangeListener(null)
            // it's now scrolled to the point that relative in this view
            scrollBy(scrollData.step, 0)
            setOnScrollChangeListener(this)
            field = scrollData
        }

    init {
        setOnScrollChangeListener(this)
        setOnClickListener(this)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // layoutSpec must be set before the first layout pass, because the !! throws otherwise; r
        // - l and b - t are the width and height.
        layoutSpec!!.postValue(LayoutSpecification(r - l, b - t))
    }

    override fun fling(velocityX: Int) {
        // flinging is disabled
    }

    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val scrollData = ChannelsMenuFragment.getProgramDirectoryViewScrollModel()
        var data = scrollData?.value

        if (data == null) {
            data = ProgramDirectoryViewScrollData(
                    v!!,
                    scrollX - oldScrollX
            )
        }
        // declare current view as the driver
        data.view = v!!
        // This is a delta, not a position: scrolling from 200 to 250 publishes 50, which a
        // follower adds to its own offset.
        data.step = scrollX - oldScrollX
        scrollData?.value = data
    }

    override fun onClick(v: View?) {
        // taps are ignored

    }
}
