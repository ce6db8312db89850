/*
 * Process-wide mutable game settings, shared by every caller of this object.
 */
package fenriria.logic

import java.util.Random

object Cxt {
    var trump: Suit? = null
    /**
     * A fixed seed gives a repeatable random sequence.
     */
    var rnd = Random(0)

    var fieldPairs: Int = 6
    var handCards: Int = 6

    var flash = false
    var transfer = false
}
