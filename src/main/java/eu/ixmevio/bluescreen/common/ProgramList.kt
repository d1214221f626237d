/*
 * Keeps programs in a TreeSet sorted by start time, so index order is start order and a second
 * program with an existing start is dropped. A map of start times to names becomes programs that
 * each end where the next key starts. The last one ends at Long.MAX_VALUE. Clock-based filters
 * return upcoming or running programs, and shared sentinel programs and an empty list close the
 * file.
 */
package eu.ixmevio.bluescreen.common

import java.util.AbstractList
import java.util.TreeSet

open class ProgramList : AbstractList<Program> {
    constructor(): super()

    constructor(programs: Map<Long, String>): this() {
        addAll(programs)
    }


    private val items = TreeSet<Program>()

    override val size: Int
        get() = items.size

    override fun contains(element: Program): Boolean = super.contains(element)

    override fun get(index: Int): Program {
        // An index at or past size gives EMPTY_PROGRAM instead of an exception. A negative index
        // also gives it, because the walk never matches.
        if (index >= size) return EMPTY_PROGRAM
        var el:Program = EMPTY_PROGRAM
        for((i, element) in items.withIndex()) {
            if (i == index) {
                el = element
                break
            }
        }
        return el
    }

    override fun indexOf(element: Program): Int = super.indexOf(element)

    override fun lastIndexOf(element: Program): Int = super.lastIndexOf(element)

    override fun add(element: Program): Boolean = items.add(element)

    override fun addAll(index: Int, elements: Collection<Program>): Boolean
            = throw UnsupportedOperationException()

    fun addAll(elements: Map<Long, String>) {
        // For example, keys {20, 10, 30} sort to [10, 20, 30] and give (10, 20), (20, 30) and (30,
        // Long.MAX_VALUE). An empty map adds nothing.
        val keys = TreeSet<Long>(elements.keys).toList()
        // Each program ends where the next one starts; the last one never ends
        val pairs = keys.mapIndexed { idx, el ->
            if (idx == keys.size - 1) Pair(el, Long.MAX_VALUE) else Pair(el, keys[idx + 1])
        }
        pairs.forEach {
            items.add(Program(elements[it.first] ?: error(""), it.first, it.second))
        }
    }

    override fun clear() = items.clear()

    override fun remove(element: Program): Boolean {
        return items.remove(element)
    }

    override fun removeAt(index: Int): Program = super.removeAt(index)

    /**
     * The filters keep start order. prepares takes programs starting now or later, and playings
     * takes start <= now < end.
     */
    fun prepares() = items.filter {it.isPrepare()}

    fun playings() = items.filter {it.isPlaying()}

    fun playingsOrPrepares() = items.filter {it.isPlaying() || it.isPrepare()}
}

val NOEPG_PROGRAM = Program("", Long.MAX_VALUE)

val EMPTY_PROGRAM = Program("", Long.MAX_VALUE - 1)

val EMPTY_PROGRAM_LIST: ProgramList = _EmptyProgramList()
