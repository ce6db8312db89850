/*
 * Base for strategies that return an Event on each turn; hand is the same object as the player's
 * hand.
 */
package fenriria.logic

abstract class Strategy(val player: Player) {
  val hand: Cards = player.hand

  abstract fun defend(cfg: Conf): Event
  abstract fun attack(cfg: Conf): Event
}
