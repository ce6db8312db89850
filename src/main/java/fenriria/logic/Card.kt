/*
 * Holds a serializable playing card identified by face and suit.
 */
package fenriria.logic

import java.io.Serializable

data class Card(val face: Face, val suit: Suit): Serializable {
    override fun toString(): String {
        return "$face$suit"
    }

    /**
     * Equality depends on face and suit only, and non-Card values are never equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Card) (face==other.face) && (suit==other.suit) else false
    }
}
