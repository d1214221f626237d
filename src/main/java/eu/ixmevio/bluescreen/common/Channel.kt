/*
 * Holds a channel's name and stream URI, with an optional directory, logo and program list.
 */
package eu.ixmevio.bluescreen.common

class Channel (
    val name: String,
    val URI: String,
    var directoryURI: String? = null,
    var logoURI: String? = null,
    var programs: ProgramList = EMPTY_PROGRAM_LIST)
