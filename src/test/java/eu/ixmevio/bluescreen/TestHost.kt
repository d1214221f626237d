package eu.ixmevio.bluescreen

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import com.sun.net.httpserver.HttpServer
import eu.ixmevio.bluescreen.ui.video.PLAYING_URI
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

/**
 * A channel server for one test on this machine: answers each path with (status, body); a 302
 * answer's body is the path it points to.
 */
class ChannelServer : AutoCloseable {
    val answers = HashMap<String, Pair<Int, String>>()
    val requested: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            requested.add(exchange.requestURI.path)
            val (status, body) = answers[exchange.requestURI.path] ?: (404 to "")
            if (status == 302) exchange.responseHeaders.add("Location", url(body))
            exchange.responseHeaders.add("Content-Type", "application/json")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun url(path: String) = "http://${server.address.hostString}:${server.address.port}$path"

    override fun close() = server.stop(0)
}

/**
 * Opens the app as a user does, with the channel address pointed at the given index; as in a new
 * process, no channel has been chosen yet.
 */
fun openMainActivity(channelsUrl: String): ActivityController<MainActivity> {
    System.setProperty("bluescreen.channels.url", channelsUrl)
    PLAYING_URI.value = null
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** The views in the group with the given id below the view: the channel rows, or a row's guide cells. */
fun children(view: View, id: Int): List<View> =
    view.findViewById<ViewGroup>(id).let { group -> (0 until group.childCount).map { group.getChildAt(it) } }

/** Lets the app's timers run in real time while the main looper is idled, until the condition holds. */
fun idleUntil(seconds: Int = 15, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    throw AssertionError("not reached within $seconds s")
}

/**
 * The device's media player: reports the size of the stream the video view was given, as the
 * player does before it plays, then its first rendered frame.
 */
fun renderFirstFrame(video: VideoView, width: Int = 1280, height: Int = 720) {
    val field = { name: String -> VideoView::class.java.getDeclaredField(name).apply { isAccessible = true } }
    field("mVideoWidth").setInt(video, width)
    field("mVideoHeight").setInt(video, height)
    video.requestLayout()
    (field("mOnInfoListener").get(video) as MediaPlayer.OnInfoListener).onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
}
