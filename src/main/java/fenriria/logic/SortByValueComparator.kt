/*
 * Orders cards ascending via Card.compareTo, for use as a Comparator.
 */
package fenriria.logic

object SortByValueComparator : Comparator<Card> {

    /**
     * Never returns 0: equal cards give -1.
     */
    override fun compare(c1: Card, c2: Card): Int = if (c1.compareTo(c2) > 0) 1 else -1

}
