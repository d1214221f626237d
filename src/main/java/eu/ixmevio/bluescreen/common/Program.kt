/*
 * Holds a program with a start time and an end time (-1 if unset). Programs are ordered by start,
 * and status checks compare against the current clock in milliseconds.
 */
package eu.ixmevio.bluescreen.common

import java.util.Date

open class Program(val name: String,
                    val startTime: Long,
                    var endTime: Long=-1) : Comparable<Program> {
    fun isPlaying() = (startTime <= Date().time) and (endTime > Date().time)
    fun isPrepare() = startTime >= Date().time
    fun isPast() = endTime < Date().time
    /**
     * Only start times are compared, so a TreeSet treats two programs with equal starts as one.
     */
    override fun compareTo(other: Program) = startTime.compareTo(other.startTime)
}
