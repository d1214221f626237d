/*
 * Tests the channel menu from end to end. Each test points the app at a ChannelServer that serves
 * a small index, opens MainActivity, then idles the main looper until the rows and their guide
 * cells appear. The helpers rows and cells read, by id, the channel rows and a row's guide cells,
 * and text reads a TextView under a given view. The tests cover what each row shows, a reload and
 * the menu's timer, lifecycle changes and recreation, guides scrolling together, and an index that
 * cannot be read. The server is closed after every test.
 */
package eu.ixmevio.bluescreen

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import eu.ixmevio.bluescreen.ui.channelItem.ChannelItemFragment
import eu.ixmevio.bluescreen.ui.channelsMenu.ChannelsMenuFragment
import eu.ixmevio.bluescreen.ui.channelsMenu.ChannelsMenuModel
import eu.ixmevio.bluescreen.ui.programDirectory.ProgramDirectoryContainerView
import eu.ixmevio.bluescreen.utilities.LivelyImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.util.Timer
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class ChannelsMenuTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and its own
     * answers.
     */
    private val server = ChannelServer()
    private val later = 4102444800000L // 2100-01-01, still to come

    @After
    fun stop() = server.close()

    private fun rows(activity: MainActivity) = children(activity.window.decorView, R.id.channels_layout)

    private fun cells(row: View) = children(row, R.id.program_dir_linear)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * The index is reached through a redirect. One has four programs given out of order: one past
     * and three still to come. Two has one past program and one to come. Three has an empty
     * directory address and the text "null" as its logo. Only One's logo is served.
     */
    private fun serveThreeChannels() {
        server.answers["/index.json"] = 302 to "/channels.json"
        server.answers["/channels.json"] = 200 to """[
            {"name": "One", "URI": "one.m3u8", "directoryURI": "${server.url("/one.json")}", "logoURI": "${server.url("/one.png")}"},
            {"name": "Two", "URI": "two.m3u8", "directoryURI": "${server.url("/two.json")}", "logoURI": "${server.url("/two.png")}"},
            {"name": "Three", "URI": "three.m3u8", "directoryURI": "", "logoURI": "null"}]"""
        server.answers["/one.json"] = 200 to """[{"timestamp": $later, "program": "Noon"}, {"timestamp": 1600000000000, "program": "Morning"},
            {"timestamp": ${later + 7200000}, "program": "Night"}, {"timestamp": ${later + 3600000}, "program": "Evening"}]"""
        server.answers["/two.json"] = 200 to """[{"timestamp": 1600000000000, "program": "Docs"}, {"timestamp": $later, "program": "Nature"}]"""
        server.answers["/one.png"] = 200 to "logo"
    }

    @Test
    fun listsEachChannelWithItsLogoAndProgramGuide() {
        // Each logo download runs at once where it is started; its image comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        serveThreeChannels()
        val activity = openMainActivity(server.url("/index.json")).get()
        // Rows, guides and logos arrive asynchronously, so the test waits until all three rows
        // exist and every cell has a name.
        idleUntil { rows(activity).size == 3 && rows(activity).all { row -> cells(row).isNotEmpty() && cells(row).all { text(it, R.id.program_directory_item_name).isNotEmpty() } } }

        val (one, two, three) = rows(activity)
        assertEquals(listOf("One", "Two", "Three"), rows(activity).map { text(it, R.id.channel_name) })
        // No channel has been chosen yet (openMainActivity clears PLAYING_URI), so every name
        // keeps the gray of an unselected row.
        val gray = activity.resources.getColor(android.R.color.darker_gray, null)
        assertTrue(rows(activity).all { it.findViewById<TextView>(R.id.channel_name).currentTextColor == gray })

        // Cells follow start order, not the order of the JSON; Morning is the only past program.
        assertEquals(listOf("Morning", "Noon", "Evening", "Night"), cells(one).map { text(it, R.id.program_directory_item_name) })
        // The second cell is still to come, so its time line begins with the begin_at text.
        assertTrue(text(cells(one)[1], R.id.program_directory_start_time).startsWith(activity.getString(R.string.begin_at)))
        val background = { cell: View -> (cell.background as android.graphics.drawable.ColorDrawable).color }
        // The first cell (past) gets the darker color and the second (upcoming) gets the primary
        // color.
        assertEquals(activity.getColor(R.color.colorPrimaryDark), background(cells(one)[0]))
        assertEquals(activity.getColor(R.color.colorPrimary), background(cells(one)[1]))
        val noProgram = activity.getString(R.string.no_program)
        // Two has only two programs but shows four cells: the two extra cells read no_program, so
        // Two matches One's four cells.
        assertEquals(listOf("Docs", "Nature", noProgram, noProgram), cells(two).map { text(it, R.id.program_directory_item_name) })
        // Three's empty directory address gives a single no_epg cell.
        assertEquals(listOf(activity.getString(R.string.no_epg)), cells(three).map { text(it, R.id.program_directory_item_name) })

        val logo = { row: View -> row.findViewById<LivelyImageView>(R.id.channel_logo) }
        val shows = { view: LivelyImageView -> (view.drawable as? BitmapDrawable)?.bitmap != null }
        // One's logo keeps its address and shows the downloaded image.
        assertEquals(server.url("/one.png"), logo(one).uri)
        assertTrue(shows(logo(one)))
        // The "null" logo text falls back to the platform gallery icon resource, which still shows
        // a bitmap.
        assertEquals("android.resource://eu.ixmevio.bluescreen/" + android.R.drawable.ic_menu_gallery, logo(three).uri)
        assertTrue(shows(logo(three)))
        // Even with its address cleared, the view still shows a bitmap.
        logo(two).uri = null
        assertTrue(shows(logo(two)))
    }

    /** Stands in for the menu's timer: keeps each task it is given, for the test to count. */
    private class HeldTimer : Timer() {
        val tasks = ArrayList<TimerTask>()
        /**
         * Each task is delayed by an hour, so none runs during the test, and then recorded. After
         * cancel, super.schedule throws before the task can be recorded.
         */
        override fun schedule(task: TimerTask, delay: Long) = super.schedule(task, 3600000).also { tasks.add(task) }
    }

    @Test
    fun aReloadReplacesTheRowsAndStartsNoSecondTimerChainAndTheTimerEndsWithTheScreen() {
        serveThreeChannels()
        val controller = openMainActivity(server.url("/index.json"))
        val activity = controller.get()
        idleUntil { rows(activity).size == 3 }
        // instance is read through two nullable layers, and both must be set once the menu shows
        // its rows.
        val menu = ChannelsMenuFragment.instance!!.get()!!
        // The private _timer field is swapped by reflection. The running timer is cancelled first,
        // so its pending loads cannot fire, and then HeldTimer takes its place.
        val timer = ChannelsMenuFragment::class.java.getDeclaredField("_timer").apply { isAccessible = true }
        (timer.get(menu) as Timer).cancel()
        val held = HeldTimer().also { timer.set(menu, it) }

        // A reset reloads the channel data through the model. The rows are rebuilt with the same
        // three names, and none is added twice.
        ViewModelProviders.of(activity).get(ChannelsMenuModel::class.java).resetChannelsData()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("One", "Two", "Three"), rows(activity).map { text(it, R.id.channel_name) })
        // The reload schedules nothing on the menu's timer, so a reset does not start a second
        // chain of periodic loads.
        assertEquals(0, held.tasks.size)

        // Destroying the screen must cancel the held timer, so any later schedule throws
        // IllegalStateException.
        controller.pause().stop().destroy()
        assertThrows(IllegalStateException::class.java) { held.schedule(object : TimerTask() { override fun run() {} }, 1) }
    }

    @Test
    fun theGuideStillAdjustsAfterTheBackgroundAndARecreatedScreenShowsEachChannelOnce() {
        serveThreeChannels()
        val controller = openMainActivity(server.url("/index.json"))
        idleUntil { rows(controller.get()).size == 3 }
        // Each channel row is a ChannelItemFragment whose tag is its stream URI.
        val row = ChannelsMenuFragment.instance!!.get()!!.fragmentManager!!.findFragmentByTag("one.m3u8") as ChannelItemFragment
        // The guide adjustment is asked for while the screen is stopped. Once the screen resumes
        // and the looper idles, the adjustment must be finished.
        controller.pause().stop()
        row.adjustDirectory(4)
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(row.isAdjusting)

        // Recreating the screen rebuilds the menu. The first row again reaches four cells, and no
        // channel appears twice.
        controller.recreate()
        val activity = controller.get()
        idleUntil { rows(activity).size == 3 && cells(rows(activity)[0]).size == 4 }
        assertEquals(listOf("One", "Two", "Three"), rows(activity).map { text(it, R.id.channel_name) })
    }

    @Test
    fun programCellsTakeTheRowSizeAndRowsScrollTogether() {
        serveThreeChannels()
        val activity = openMainActivity(server.url("/index.json")).get()
        val guides = { rows(activity).map { it.findViewById<ProgramDirectoryContainerView>(R.id.program_directory) } }
        // The test waits for layout: each guide has a size, and every cell in it takes exactly
        // that size through LayoutSpecification.
        idleUntil { guides().size == 3 && guides().all { g -> g.width > 0 && g.height > 0 && cells(g).all { it.width == g.width && it.height == g.height } } }
        val (one, two, three) = guides()

        // Scrolling One's guide carries Two's guide along with it, while Three's guide stays at 0.
        one.scrollTo(100, 0)
        assertEquals(listOf(100, 100, 0), guides().map { it.scrollX })
        // scrollBy adds to the shared offset: 100 + 50 = 150 for both One and Two.
        two.scrollBy(50, 0)
        assertEquals(listOf(150, 150, 0), listOf(one.scrollX, two.scrollX, three.scrollX))
    }

    @Test
    fun anUnreadableIndexShowsNoChannelsFound() {
        // The path is not served, so reading the index fails. The menu shows the no_channels_found
        // toast and adds no rows.
        val activity = openMainActivity(server.url("/missing.json")).get()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.no_channels_found), ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows(activity).size)
    }
}
