/*
 * Event carrying a defender and a witness card; toString shows both.
 */
package fenriria.logic

data class Flash(val defender: Player, val witness: Card) : Event() {
    override fun toString(): String {
        return "Flash(defender=$defender, witness=$witness)"
    }
}
