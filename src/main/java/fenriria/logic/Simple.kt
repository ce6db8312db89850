/*
 * Defends by always surrendering; attacks with the first card after sortByValue when the field is
 * empty, otherwise with empty Cards.
 */
package fenriria.logic

class Simple(player: Player) : Strategy(player) {

  override fun defend(cfg: Conf): Event {
    return Surrender(player)
  }

  override fun attack(cfg: Conf): Event =
      if (hand.isEmpty()) Attack(player, Cards())
      else if (cfg.field.isEmpty()) {
        hand.sortByValue()
        Attack(player, Cards(hand[0]))

      } else Attack(player, Cards())
}
