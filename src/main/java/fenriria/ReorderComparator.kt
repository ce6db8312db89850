package fenriria

import fenriria.logic.Cxt
import fenriria.logic.compareTo

private class ReorderComparator : Comparator<Card> {
    // Higher cards first; among equal faces the trump suit comes first
    override fun compare(x: Card, y: Card): Int {
        // 42 exceeds every suit ordinal, so trump sorts first; other suits follow by descending
        // ordinal.
        return if (x.card.face === y.card.face) {
            (if (y.card.suit === Cxt.trump) 42 else y.card.suit.ordinal) - if (x.card.suit === Cxt.trump) 42 else x.card.suit.ordinal
        } else y.card.compareTo(x.card)
    }
}
