/*
 * An Event holding a defender and the witnesses Cards; as a data class it compares by value.
 */
package fenriria.logic

data class Transfer(val defender: Player,
                    val witnesses: Cards) : Event() {
}
