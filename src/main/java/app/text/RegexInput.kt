package app.text

/**
 * The input of a split: the text, where to start, how many ranges at most (0 = no limit) and the
 * function that finds the next delimiter (its index and length) from an index, or null.
 */
class RegexInput(
    val text: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val matcher: CharSequence.(currentIndex: Int) -> Pair<Int, Int>?
)
