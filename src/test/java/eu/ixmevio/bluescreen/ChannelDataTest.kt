/*
 * Checks the channel data code without any screen: how a ProgramList orders programs and sets
 * their end times, how readTextFromUrl follows redirects and fails, how channelsLoadFromURI treats
 * bad JSON and bad entries, and how hourMinuteToLong reads a clock time. Each network test opens
 * its own ChannelServer in a use block, so the server is stopped even when an assertion fails.
 */
package eu.ixmevio.bluescreen

import eu.ixmevio.bluescreen.common.EMPTY_PROGRAM
import eu.ixmevio.bluescreen.common.EMPTY_PROGRAM_LIST
import eu.ixmevio.bluescreen.common.Program
import eu.ixmevio.bluescreen.common.ProgramList
import eu.ixmevio.bluescreen.ui.channelsMenu.channelsLoadFromURI
import eu.ixmevio.bluescreen.utilities.hourMinuteToLong
import eu.ixmevio.bluescreen.utilities.readTextFromUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ChannelDataTest {

    @Test
    fun programListKeepsStartOrderAndEndsEachProgramWhereTheNextStarts() {
        val now = System.currentTimeMillis()
        val later = now + 3600000
        // The keys are given out of order. The list sorts them by start time, so Past (start 0)
        // comes first and Playing (one second ago) comes next.
        val list = ProgramList(mapOf(later to "Upcoming", 0L to "Past", now - 1000 to "Playing"))

        assertEquals(listOf("Past", "Playing", "Upcoming"), list.map { it.name })
        // Each program ends where the next one starts: Past ends at now - 1000 and Playing ends at
        // later. The last program has no successor, so it ends at Long.MAX_VALUE.
        assertEquals(listOf(now - 1000, later, Long.MAX_VALUE), list.map { it.endTime })
        // A program whose start time (0) is already in the list is refused: add returns false and
        // the size stays 3.
        assertFalse(list.add(Program("Same start", 0L)))
        assertEquals(3, list.size)
        // Index 3 is one past the end, and the list answers with EMPTY_PROGRAM instead of
        // throwing.
        assertEquals(EMPTY_PROGRAM, list[3])
        // Past ended a second ago, so only the program now playing and the one still to come are
        // kept.
        assertEquals(listOf("Playing", "Upcoming"), list.playingsOrPrepares().map { it.name })
        // The shared empty list is read-only, so adding to it throws.
        assertThrows(UnsupportedOperationException::class.java) { EMPTY_PROGRAM_LIST.add(Program("Any", now)) }
    }

    @Test
    fun readTextFromUrlFollowsARedirectAndGivesNullOnFailure() {
        ChannelServer().use { server ->
            server.answers["/moved"] = 302 to "/text"
            server.answers["/text"] = 200 to "the text"
            assertEquals("the text", readTextFromUrl(server.url("/moved")))
            // An unserved path (a 404) and a string that is not an address both give null, with no
            // exception.
            assertNull(readTextFromUrl(server.url("/missing")))
            assertNull(readTextFromUrl("not an address"))
        }
    }

    @Test
    fun theIndexParserDropsAMalformedIndexOrEntryAndGivesAChannelWithoutDirectoryNoPrograms() {
        ChannelServer().use { server ->
            server.answers["/bad.json"] = 200 to "[{\"name\": "
            server.answers["/index.json"] = 200 to """[{"name": "One", "URI": "one.m3u8", "directoryURI": null, "logoURI": null},
                {"name": "Two", "URI": "two.m3u8", "directoryURI": "${server.url("/gone.json")}", "logoURI": ""},
                {"name": "Three", "URI": "three.m3u8"}, {"name": "No address", "directoryURI": null, "logoURI": null}]"""
            assertEquals(emptyList<Any>(), channelsLoadFromURI(server.url("/bad.json")))
            val channels = channelsLoadFromURI(server.url("/index.json"))
            assertEquals(listOf("One", "Two", "Three"), channels.map { it.name })
            // No channel has a readable directory (null, a 404 or a missing field), so every
            // channel shares the one empty program list.
            channels.forEach { assertSame(EMPTY_PROGRAM_LIST, it.programs) }
        }
    }

    @Test
    fun aClockTimeIsThatTimeTodayInTheDevicesZone() {
        val zone = TimeZone.getDefault()
        // Under a zone other than the host's, a conversion that ignored the default zone would
        // fail; at +08:00, 08:30 local time is 00:30 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        try {
            val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
            assertEquals(today.timeInMillis, hourMinuteToLong("08:30"))
        } finally {
            // The zone is restored in finally, so later tests in the same JVM see the host's zone
            // even when the assertion fails.
            TimeZone.setDefault(zone)
        }
    }
}
