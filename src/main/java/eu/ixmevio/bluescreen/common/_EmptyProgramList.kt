/*
 * Backs the shared empty default list. It always reports size 0, returns EMPTY_PROGRAM for every
 * index and throws UnsupportedOperationException from add and from both Collection addAll
 * overloads.
 */
package eu.ixmevio.bluescreen.common

internal class _EmptyProgramList: ProgramList() {
    override val size: Int
        get() = 0

    override fun get(index: Int): Program = EMPTY_PROGRAM

    override fun add(element: Program): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<Program>): Boolean
            = throw UnsupportedOperationException()

    override fun addAll(index: Int, elements: Collection<Program>): Boolean
            = throw UnsupportedOperationException()
}
