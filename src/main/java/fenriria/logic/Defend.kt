/*
 * Event recording a defender's answer; empty pairs print as a surrender.
 */
package fenriria.logic

data class Defend(val defender: Player, val pairs: Pairs) : Event() {
    override fun toString(): String {
        return if (pairs.isNotEmpty()) "Defend(defender=$defender, pairs=$pairs)"
        else "Surrender(defender=$defender)"
    }
}
