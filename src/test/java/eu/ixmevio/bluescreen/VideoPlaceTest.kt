/*
 * Tests the video area of the living tab: what a tap on a channel starts and shows until the first
 * frame, the dialog for each media error code, the panel's size before and after a stream reports
 * its size, and how turning the device or leaving the tab changes the window. renderFirstFrame
 * acts as the device's player: it sets the view's stream size and sends the rendering-start info.
 * settle idles the main looper in ten steps of 20 ms, so posts delayed by up to 200 ms get to run.
 */
package eu.ixmevio.bluescreen

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.google.android.material.bottomnavigation.BottomNavigationView
import eu.ixmevio.bluescreen.common.DEFAULT_CHANNEL_URI
import eu.ixmevio.bluescreen.ui.video.VideoViewPanel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPlaceTest {
    private val server = ChannelServer()

    @After
    fun stop() = server.close()

    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    @Test
    fun tappingAChannelPlaysItUntilItsFirstFrame() {
        server.answers["/index.json"] = 200 to """[{"name": "One", "URI": "one.m3u8", "directoryURI": "", "logoURI": ""},
            {"name": "Two", "URI": "two.m3u8", "directoryURI": "", "logoURI": ""}]"""
        val activity = openMainActivity(server.url("/index.json")).get()
        val video = activity.findViewById<VideoView>(R.id.video_view)
        // These are the three views shown while a stream prepares.
        val shown = { listOf(R.id.program_preparing_bar, R.id.sking_mesh, R.id.program_name_in_video_player).map { activity.findViewById<View>(it).visibility } }
        // Before any tap, the player opens the default channel's stream.
        assertEquals(DEFAULT_CHANNEL_URI, shadowOf(video).videoPath)
        renderFirstFrame(video)
        // Once the first frame is rendered, all three views are hidden.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), shown())

        val rows = activity.findViewById<LinearLayout>(R.id.channels_layout)
        idleUntil { rows.childCount == 2 }
        // Tapping the second row switches the stream, starts playback and shows the preparing
        // views with Two's name.
        rows.getChildAt(1).performClick()
        settle()
        assertEquals("two.m3u8", shadowOf(video).videoPath)
        assertTrue(video.isPlaying)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), shown())
        assertEquals("Two", activity.findViewById<TextView>(R.id.program_name_in_video_player).text.toString())
        assertEquals("Two", activity.supportActionBar!!.title)
        val nameColor = { row: Int -> rows.getChildAt(row).findViewById<TextView>(R.id.channel_name).currentTextColor }
        // The chosen row's name turns light blue, and the other row stays gray.
        assertEquals(activity.getColor(android.R.color.darker_gray), nameColor(0))
        assertEquals(activity.getColor(android.R.color.holo_blue_light), nameColor(1))

        // After the new stream has rendered, tapping the same row again does not bring the
        // preparing views back.
        renderFirstFrame(video)
        rows.getChildAt(1).performClick()
        settle()
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), shown())
    }

    @Test
    fun aMediaErrorShowsTheMessageForItsCodeInADialogThatClosesItself() {
        // No index is served here; this test needs only the player's error listener.
        val activity = openMainActivity(server.url("/index.json")).get()
        val onError = shadowOf(activity.findViewById<VideoView>(R.id.video_view)).onErrorListener
        val died = MediaPlayer.MEDIA_ERROR_SERVER_DIED
        // Each triple gives what, extra and the expected message. The extra code picks the
        // message, and an unknown extra (0) gives MEDIA_ERROR_ELSE. The last case shows that the
        // same mapping holds when what is not SERVER_DIED.
        for ((what, extra, message) in listOf(
            Triple(died, MediaPlayer.MEDIA_ERROR_TIMED_OUT, R.string.MEDIA_ERROR_TIMED_OUT),
            Triple(died, MediaPlayer.MEDIA_ERROR_IO, R.string.MEDIA_ERROR_IO),
            Triple(died, MediaPlayer.MEDIA_ERROR_UNSUPPORTED, R.string.MEDIA_ERROR_UNSUPPORTED),
            Triple(died, MediaPlayer.MEDIA_ERROR_MALFORMED, R.string.MEDIA_ERROR_MALFORMED),
            Triple(died, 0, R.string.MEDIA_ERROR_ELSE),
            Triple(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, R.string.MEDIA_ERROR_IO))) {
            // The listener returns true, which counts the error as handled.
            assertTrue(onError.onError(null, what, extra))
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("Some Wrong in Video Playing", shadowOf(dialog).title)
            assertEquals(activity.getString(message), shadowOf(dialog).message)
            assertTrue(dialog.isShowing)
            // After one second the dialog has closed itself, with no user action.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun theVideoPanelIsSixteenByNineUntilAVideoPlaysThenTakesItsRatio() {
        val activity = openMainActivity(server.url("/index.json")).get()
        val video = activity.findViewById<VideoView>(R.id.video_view)
        val panel = video.parent as VideoViewPanel
        val width = panel.rootView.width
        val bar = activity.findViewById<View>(R.id.program_preparing_bar)

        // With playback stopped the panel has no stream size, so it falls back to 16:9 of the
        // screen width, and the video fills it: 1280 wide gives 720 high.
        video.stopPlayback()
        panel.requestLayout()
        settle()
        assertEquals(listOf(width, width * 9 / 16, width, width * 9 / 16), listOf(panel.width, panel.height, video.width, video.height))
        // The bar's top padding is 1/16 plus 1/4 of the panel height. For a 720 px panel that is
        // 45 + 180 = 225, and the left padding is (1280 - 225) shr 2 = 263.
        val padding = (panel.height shr 4) + (panel.height shr 2)
        assertEquals(listOf((width - padding) shr 2, padding), listOf(bar.paddingLeft, bar.paddingTop))

        // A 640x480 stream makes the panel 4:3, so its height is width * 3 / 4.
        video.start()
        renderFirstFrame(video, 640, 480)
        settle()
        assertEquals(width * 3 / 4, panel.height)

        // A portrait stream would need width * 16 / 9; the panel's height instead equals the
        // height of the window's visible frame.
        renderFirstFrame(video, 720, 1280)
        settle()
        val frame = Rect().also { panel.getWindowVisibleDisplayFrame(it) }
        assertEquals(frame.height(), panel.height)
    }

    @Test
    fun landscapeShowsTheVideoFullScreenAndLeavingTheTabLocksPortrait() {
        val controller = openMainActivity(server.url("/index.json"))
        val activity = controller.get()
        // While the living tab is shown, the activity follows the sensor in every direction.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.requestedOrientation)
        val bars = { listOf(activity.findViewById<View>(R.id.menu_place).visibility, activity.findViewById<View>(R.id.nav_view).visibility) }
        val fullScreen = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0 }
        val keysHidden = { activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0 }
        // turn applies a configuration change with the new orientation, then idles for one second
        // so the posted window changes run.
        val turn = { orientation: Int ->
            controller.configurationChange(Configuration(activity.resources.configuration).apply { this.orientation = orientation })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        // Landscape hides the menu place, the bottom tabs and the action bar, and turns on full
        // screen with hidden navigation keys.
        turn(Configuration.ORIENTATION_LANDSCAPE)
        assertEquals(listOf(View.GONE, View.GONE), bars())
        assertEquals(listOf(false, true, true), listOf(activity.supportActionBar!!.isShowing, fullScreen(), keysHidden()))

        // Portrait brings back each of these.
        turn(Configuration.ORIENTATION_PORTRAIT)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), bars())
        assertEquals(listOf(true, false, false), listOf(activity.supportActionBar!!.isShowing, fullScreen(), keysHidden()))

        // Leaving for the search tab locks the screen to portrait.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.search_tab
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }
}
