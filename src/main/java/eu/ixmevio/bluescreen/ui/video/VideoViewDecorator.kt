package eu.ixmevio.bluescreen.ui.video

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView
import eu.ixmevio.bluescreen.R
import eu.ixmevio.bluescreen.utilities.alert
import eu.ixmevio.bluescreen.utilities.strOfResources

/**
 * VideoView that reports playback errors and hides the progress bar once rendering starts
 */
class VideoViewDecorator : VideoView, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * Only this constructor registers the listeners. The others delegate here, so every way of
     * building the view gets them.
     */
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        this.setOnErrorListener(this)
        this.setOnInfoListener(this)
    }

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)
    constructor (context: Context) : this(context, null, 0, 0)

    /** Interface definition for a callback to be invoked
     * when there has been an error during an asynchronous operation (other errors will throw exceptions at method call time). */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {

        // MEDIA_ERROR_SERVER_DIED and MEDIA_ERROR_UNKNOWN are refined by extra. Any other what
        // shows the unsupported-media message.
        val errString = when (what) {
            MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_UNKNOWN -> {
                when (extra) {
                    MediaPlayer.MEDIA_ERROR_TIMED_OUT ->
                        strOfResources(context, R.string.MEDIA_ERROR_TIMED_OUT)
                    MediaPlayer.MEDIA_ERROR_IO ->
                        strOfResources(context, R.string.MEDIA_ERROR_IO)
                    MediaPlayer.MEDIA_ERROR_UNSUPPORTED ->
                        strOfResources(context, R.string.MEDIA_ERROR_UNSUPPORTED)
                    MediaPlayer.MEDIA_ERROR_MALFORMED ->
                        strOfResources(context, R.string.MEDIA_ERROR_MALFORMED)
                    else ->
                        strOfResources(context, R.string.MEDIA_ERROR_ELSE)
                }
            }
            else ->
                strOfResources(context, R.string.MEDIA_ERROR_UNSUPPORTED)
        }

        alert(context, errString, "Some Wrong in Video Playing")
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls its completion listener.
        return true
    }


    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // The first rendered frame ends preparation, so the progress bar is hidden.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
            SHOW_PROGRESSBAR.value = false
        // Returning false leaves the info unconsumed.
        return false
    }
}
