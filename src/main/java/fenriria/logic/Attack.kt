/*
 * Records a player's attack as an event; printing shows it as a pass when no cards are played.
 */
package fenriria.logic

data class Attack(val attacker: Player, val cards: Cards): Event() {
    override fun toString(): String {
        return if (cards.isNotEmpty()) "Attack(attacker=$attacker, cards=$cards)" else "Pass(attacker=$attacker)"
    }
}
