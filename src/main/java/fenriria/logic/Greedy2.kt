/*
 * Works like Greedy, but adds transfers, flashes and random choices. When attacking as players[1],
 * it passes if it could transfer cards to players[2 % size]. When the deck runs low, trumps are
 * added randomly, depending on whether getAttacker(cfg, 0) is this player. Otherwise the attacker
 * holds back trumps and other players hold back cards with getValue 11 or more. Defense tries a
 * transfer, then a flash, then beats every card or surrenders.
 */
package fenriria.logic

class Greedy2(player: Player) : Strategy(player) {
	override fun attack(cfg: Conf): Event {
		val addable = Cards()
		return if (cfg.field.isEmpty()) {
			sortByValue(hand)

			val lowest = hand[0]
			val nontrump = hand.filter { it.suit != Cxt.trump }
			for (card in nontrump) {
				if (card.face == lowest.face) {
					addable.add(card)
				}
			}
			if (addable.isEmpty()) {
				addable.add(lowest)
			}
			Attack(player, compAllowed(addable, cfg))
		}
		else {
			if (Cxt.transfer && cfg.players[1] == player) {
				val attacker = cfg.players[2 % cfg.players.size]
				sortByValue(hand)
				val transferable = Cards()
				for (c in hand) {
					if (canTransferTo(attacker, Cards(c), cfg)) {
						transferable.add(c)
					}
				}
				// Cards that qualify one at a time may fail together, so cards are dropped from
				// the front until the remaining set qualifies or nothing is left.
				while (transferable.isNotEmpty() && !canTransfer(transferable, cfg)) {
					transferable.removeAt(0)
				}
				if (transferable.size > 0) {
					return Pass(player)
				}
			}

			if (cfg.deck.size < 7 - cfg.players.size) {
				// p is 0.01 for the attacker at index 0 and 0.9 for others, so trumps are allowed
				// with chance 0.99 or 0.1.
				val p = 1f - if (getAttacker(cfg, 0) == player) 0.99f else 0.1f
				if (Cxt.rnd.nextDouble() > p) {
					for (card in hand) {
						if (isAddable(cfg.field, card)) {
							addable.add(card)
						}
					}
				}
				else {
					for (card in hand) {
						if (card.suit != Cxt.trump) {
							if (isAddable(cfg.field, card)) {
								addable.add(card)
							}
						}
					}
				}
			}
			else {
				if (getAttacker(cfg, 0) == player) {
					for (card in hand.filter { (it.suit != Cxt.trump) && isAddable(cfg.field, it) }) {
						addable.add(card)
					}
				}
				else {
					for (card in hand.filter { (getValue(it) < 11) && isAddable(cfg.field, it) }) {
						addable.add(card)
					}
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

		// Only non-trump cards are offered, and the set shrinks from the front until canTransfer
		// accepts it.
		if (Cxt.transfer && Cxt.rnd.nextDouble() > 0.1) {
			val toTransfer = Cards()
			for (e in h) {
				if (e.suit != Cxt.trump) {
					if (canTransfer(Cards(e), cfg)) {
						toTransfer.add(e)
					}
				}
			}
			while (toTransfer.isNotEmpty()) {
				if (canTransfer(toTransfer, cfg)) {
					return Transfer(player, toTransfer)
				}
				toTransfer.removeAt(0)
			}
		}

		if (Cxt.flash && Cxt.rnd.nextDouble() > 0.1) {
			for (card in h) {
				if (canFlash(card, cfg)) {
					return Flash(player, card)
				}
			}
		}


		for (e in unbeaten) {
			val beaters = h.filter { beats(it, e) }
			if (beaters.iterator().hasNext()) {
				val card = beaters.iterator().next()
				pairs.add(Pair(e, card))
				h.remove(card)
			}
		}
		// Surrenders unless every unbeaten card got a beater, so a partial defence is never
		// returned.
		if (pairs.size == getUnbeaten(cfg.field).size) {
			return Defend(player, pairs)
		}
		else {
			return Surrender(player)
		}
	}

	fun compAllowed(addable: Cards, conf: Conf): Cards {
		val allowed = Math.min(
			Math.min(addable.size, Cxt.fieldPairs - conf.field.size),
			Math.max(0, getDefender(conf).hand.size - getUnbeaten(conf.field).size)
		)

		return toCards(addable.subList(0, allowed))
	}
}
