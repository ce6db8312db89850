/*
 * Orders logic cards ascending by the value getValue returns for each card.
 */
package fenriria

import fenriria.logic.getValue

private class FindFieldCardComparator : kotlin.Comparator<fenriria.logic.Card> {
    override fun compare(o1: fenriria.logic.Card, o2: fenriria.logic.Card): Int {
        return getValue(o1).compareTo(getValue(o2))
    }
}
