/*
 * Yields the stretches of input.text that lie between successive matches, in the manner of a
 * split. hasNext and next share a cached range and a state flag, and calculateNext asks
 * input.matcher for the next (index, length) pair.
 */
package app.text

class MatchIterator(
    private val input: RegexInput
) : Iterator<IntRange> {

    private var state = -1 // -1 unknown, 0 done, 1 next range ready
    private var nextIndex = input.startIndex.coerceIn(0, input.text.length)
    private var nextResult: IntRange? = null
    private var start = nextIndex
    private var matchCount = 0

    override fun hasNext(): Boolean {
        if (state == -1) calculateNext()
        return state == 1
    }

    override fun next(): IntRange {
        if (state == -1) calculateNext()
        if (state == 0) throw NoSuchElementException()

        val result = nextResult as IntRange
        nextResult = null
        state = -1
        return result
    }

    private fun calculateNext() {
        if (nextIndex < 0) {
            state = 0
            nextResult = null
            return
        }

        // ++matchCount runs only when limit is positive; with limit 2 the second call takes this
        // branch and returns the rest of the text as the last piece.
        if (input.limit > 0 && ++matchCount >= input.limit || nextIndex > input.text.length) {
            state = 1
            nextResult = IntRange(start, input.text.lastIndex)
            nextIndex = -1
            return
        }

        val advanced = input.matcher(input.text, nextIndex)
        if (advanced == null) {
            state = 1
            nextResult = IntRange(start, input.text.lastIndex)
            nextIndex = -1
            return
        }

        val index = advanced.first
        val length = advanced.second

        state = 1
        nextResult = start until index
        start = index + length
        // After a zero-length match the search moves on by one so it cannot stall; for "a,b" with
        // "," at 1 the piece is 0..0 and the search resumes at 2.
        nextIndex = start + if (length == 0) 1 else 0
    }
}
