/*
 * Hosts the video player screen: it inflates the layout, binds the views to the shared LiveData
 * holders, and reacts through property setters. The setters restart playback on a new URI, show or
 * hide the overlay views together, and update the program name. Each setter ignores a value equal
 * to the current one. onCreateView must assign the lateinit views before any observer fires, since
 * every setter touches them.
 */
package eu.ixmevio.bluescreen.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import eu.ixmevio.bluescreen.R
import eu.ixmevio.bluescreen.common.DEFAULT_CHANNEL_URI

/**
 * Plays the URI held in PLAYING_URI and mirrors SHOW_PROGRESSBAR and PROGRAM_NAME onto the views
 * through the property setters below.
 */
class VideoPlaceFragment : Fragment() {

    lateinit var _videoView: VideoViewDecorator
    lateinit var _progressBar: ProgressBar
    lateinit var _skingMeshSurfaceView: SurfaceView
    lateinit var _programNameTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.video_player, container, false)

        /* init video instance */
        _videoView = view.findViewById(R.id.video_view)

        _videoView.setMediaController(MediaController(_videoView.context))
        _videoView.requestFocus()

        // Observers are bound to the fragment's lifecycle, so the setters run only once it is at
        // least started, by which time the views above are assigned.
        PLAYING_URI.observe(this,
                Observer { link -> playingProgramURI = link }
        )
        /* init progressBar */
        _progressBar = view.findViewById(R.id.program_preparing_bar)
        SHOW_PROGRESSBAR.observe(this,
                Observer<Boolean> { b -> showProgressBar = b }
        )

        _programNameTextView = view.findViewById(R.id.program_name_in_video_player)
        PROGRAM_NAME.observe(this,
                Observer { name -> playingProgramName = name }
        )

        _skingMeshSurfaceView = view.findViewById(R.id.sking_mesh)

        // A recreated view gets the stored stream and name, which the setters skip as unchanged,
        // and shows the progress bar again until the stream's first frame.
        _programNameTextView.text = playingProgramName
        playingProgramURI?.let { _videoView.setVideoPath(it); _videoView.start(); SHOW_PROGRESSBAR.postValue(true) }

        return view
    }

    /**
     * Runs after onCreateView, so the PLAYING_URI observer already exists. Seeding the default
     * channel here starts playback on first launch, while an existing URI is kept.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (PLAYING_URI.value == null)
            PLAYING_URI.value = DEFAULT_CHANNEL_URI
    }

    /**
     * A different URI, null included, stops any current playback, shows the overlay, then loads
     * and starts the new path. The progress flag is posted, so the overlay change arrives on a
     * later main-loop pass, after start().
     */
    var playingProgramURI: String? = null
        set(value) {
            if (!playingProgramURI.equals(value, ignoreCase = false)) {
                field = value
                if (_videoView.isPlaying()) // some one is playing
                    _videoView.stopPlayback()
                SHOW_PROGRESSBAR.postValue(true)
                _videoView.setVideoPath(playingProgramURI)
                _videoView.start()
            }
        }

    /**
     * Starts false, so a first false value changes nothing and the views keep their layout
     * visibility. True shows the mesh surface, name and progress bar together, and false removes
     * all three from layout.
     */
    var showProgressBar = false
        set(value) {
            if (field != value) { // else : return
                if (value) {
                    _skingMeshSurfaceView.visibility = View.VISIBLE
                    _programNameTextView.visibility = View.VISIBLE
                    _progressBar.visibility = View.VISIBLE
                } else {
                    _skingMeshSurfaceView.visibility = View.GONE
                    _programNameTextView.visibility = View.GONE
                    _progressBar.visibility = View.GONE
                }
                field = value
            }
        }

    var playingProgramName: String? = null
        set(value) {
            if (value != field) {
                _programNameTextView.text = value
                field = value
            }
        }

}
