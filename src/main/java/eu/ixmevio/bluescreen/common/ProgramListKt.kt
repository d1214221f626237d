@file:JvmName("ProgramListKt")

package eu.ixmevio.bluescreen.common

/**
 * Distinct start times keep these two unequal; both count as upcoming and never playing.
 */
val NOEPG_PROGRAM = Program("", Long.MAX_VALUE)

val EMPTY_PROGRAM = Program("", Long.MAX_VALUE - 1)

val EMPTY_PROGRAM_LIST: ProgramList = _EmptyProgramList()
