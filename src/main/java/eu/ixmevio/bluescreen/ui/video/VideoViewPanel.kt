/*
 * Sizes the player panel to the full root width on every layout pass. Without playback the height
 * is 9/16 of the width. During playback, the video view's current aspect is scaled to that width
 * and capped at the visible window height. The panel and the video view take the new size, and the
 * progress bar gets padding in proportion to it.
 */
package eu.ixmevio.bluescreen.ui.video

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.ixmevio.bluescreen.R
import eu.ixmevio.bluescreen.utilities.resizeViewLayoutWith

/**
 * resizes itself and the contained video view to the root width,
 * and pads the progress bar to match the resulting height
 */
class VideoViewPanel : ConstraintLayout {

    private var _videoView: VideoView? = null
    private var _progressBar: ProgressBar? = null
    private var _oldHeight = 0

    constructor (context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor (context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor (context: Context) : this(context, null, 0)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Child lookups are cached after the first layout, and both ids must be found or the !!
        // below throws.
        _videoView = _videoView ?: findViewById(R.id.video_view)
        _progressBar = _progressBar ?: findViewById(R.id.program_preparing_bar)
        resizeLayoutParameter(if (_videoView!!.isPlaying) heightOfPlayingVideoWithWidth() else heightOfNoVideoWithWidth())
    }

    private fun resizeLayoutParameter(shouldHeight: Int) {
        // _oldHeight starts at 0 and skips resizing and padding when the target equals the last
        // height applied.
        if (shouldHeight == _oldHeight) // old height is shouldHeight
            return // do nothing

        val parentViewWidth = rootView.width
        resizeViewLayoutWith(this, parentViewWidth, shouldHeight)
        resizeViewLayoutWith(_videoView!!, parentViewWidth, shouldHeight)

        // Padding is h/16 + h/4, each term rounded down. For width 1024 and height 576 it is 36 +
        // 144 = 180 vertically, and (1024 - 180) / 4 = 211 on each side.
        val padding = (shouldHeight shr 4) + (shouldHeight shr 2)
        val leftRightPadding = (parentViewWidth - padding) shr 2
        _progressBar!!.setPadding(leftRightPadding, padding, leftRightPadding, padding)
        _oldHeight = shouldHeight
    }

    // height when video not playing
    private fun heightOfNoVideoWithWidth() = rootView.width * 9 shr 4

    // height when video playing
    private fun heightOfPlayingVideoWithWidth(): Int {
        val parentViewWidth = rootView.width

        val videoView = findViewById<VideoView>(R.id.video_view)
        // Scales the view's current height by root width over its current width. A zero width
        // yields float infinity, which toInt turns into Int.MAX_VALUE, so the window-frame height
        // wins.
        val videoHeight = (videoView.height.toFloat() * parentViewWidth / videoView.width).toInt()

        val statusBarRect = Rect()
        getWindowVisibleDisplayFrame(statusBarRect)

        return Math.min(videoHeight, statusBarRect.bottom - statusBarRect.top)
    }


}
