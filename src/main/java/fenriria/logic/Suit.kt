/*
 * The four suits; Cxt.trump and each Conf's trump hold one.
 */
package fenriria.logic

enum class Suit { Hearts, Clubs, Spades, Diamonds }
