// IntProgression's constructor is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ranges

class IntRange(
    start: Int,
    endInclusive: Int
) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {

    override val start: Int get() = first

    override val endInclusive: Int get() = last

    /**
     * Steps are always 1, so bounds alone decide membership; for 1..0 no value passes.
     */
    override fun contains(value: Int): Boolean = first <= value && value <= last

    override fun isEmpty(): Boolean = first > last

    /**
     * Every empty range equals every other, so 5..1 equals 1..0 even though their bounds differ.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * Equal empty ranges must hash alike, hence the shared -1; a non-empty 2..3 hashes to 31*2+3 =
     * 65.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    companion object {
        /**
         * 1..0 is empty because first exceeds last.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
