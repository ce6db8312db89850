/*
 * Picks moves for a player by simple greedy rules. An attack on an empty field leads the first
 * card after sortByValue together with its non-trump cards of the same face. A follow-up attack
 * adds every field-addable card. Both are capped by compAllowed. Defense may leave some field
 * cards uncovered.
 */
package fenriria.logic

class Greedy(player: Player) : Strategy(player) {
	override fun attack(cfg: Conf): Event {
		val addable = Cards()
		return if (hand.isEmpty()) {
			Attack(player, Cards()) // pass
		}
		else if (cfg.field.isEmpty()) {
			sortByValue(hand)

			val lowest = hand[0]
			val nontrump = hand.filter { it.suit != Cxt.trump }
			for (card in nontrump) {
				if (card.face == lowest.face) {
					addable.add(card)
				}
			}
			// The list is empty only when the first card is a trump, so that trump is led alone.
			if (addable.isEmpty()) {
				addable.add(lowest)
			}
			Attack(player, compAllowed(addable, cfg))
		}
		else {
			for (card in hand) {
				if (isAddable(cfg.field, card)) {
					addable.add(card)
				}
			}
			sortByValue(addable)

			Attack(player, compAllowed(addable, cfg))
		}
	}

	override fun defend(cfg: Conf): Event {
		val unbeaten = copy(getUnbeaten(cfg.field))
		val h = copy(hand)
		val pairs = Pairs()

		sortByValue(unbeaten)
		sortByValue(h)

		for (e in unbeaten) {
			val beaters = h.filter { beats(it, e) }
			if (beaters.iterator().hasNext()) {
				val card = beaters.iterator().next()
				pairs.add(Pair(e, card))
				// Removing the used card keeps one hand card from covering two field cards.
				h.remove(card)
			}
		}
		return Defend(player, pairs)
	}

	fun compAllowed(addable: Cards, conf: Conf): Cards {
		// Takes the smallest of the candidates, the free field slots and the defender's spare
		// cards. For example, 3 candidates, 6 slots with 4 used, and a defender holding 5 against
		// 4 unbeaten gives min(3, 2, 1) = 1.
		val allowed = Math.min(
			Math.min(addable.size, Cxt.fieldPairs - conf.field.size),
			Math.max(0, getDefender(conf).hand.size - getUnbeaten(conf.field).size)
		)

		return toCards(addable.subList(0, allowed))
	}
}
