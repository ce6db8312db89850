package fenriria.logic

import java.io.Serializable

/**
 * toString joins name and hand directly, with no separator. Equality is identity, not the
 * changing hand, so a player stays one key in the strategies map.
 */
class Player(val name: String,
                  val hand: Cards = Cards(),
                  val id: Int = 0) : Serializable {
    override fun toString() = name + hand
}
