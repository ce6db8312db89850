/*
 * Chooses cards for a computer player when it attacks or defends on a Conf. An attack leads with
 * its lowest card and that card's non-trump face matches, or adds cards the field accepts, and
 * compAllowed trims the result. A defence may flash and then transfer, each on a random draw, and
 * otherwise covers the unbeaten cards or surrenders.
 */
package fenriria.logic

import kotlin.math.max
import kotlin.math.min

class GreedyOld(player: Player) : Strategy(player) {

    override fun attack(cfg: Conf): Event {
        val addable = Cards()

        if (cfg.field.isEmpty()) {
            hand.sortByValue()
            val lowest = hand[0]
            // The lead is every non-trump card sharing the lowest card's face; if there is none,
            // the lowest card goes alone, even when it is a trump.
            hand.filter { it.suit != Cxt.trump }.filter { it.face == lowest.face }.forEach { addable += it }
            if (addable.isEmpty()) addable += lowest
            return Attack(player, compAllowed(addable, cfg))
        }

        // Trumps are thrown in only when fewer than five cards remain in the deck, or on a random
        // draw above 0.9.
        if (cfg.deck.size < 5 || Cxt.rnd.nextDouble() > 0.9) {
            hand.filter { cfg.field isAddable it }.forEach { addable += it }
        } else {
            hand.filter { it.suit != Cxt.trump }.filter { cfg.field isAddable it }.forEach { addable += it }
        }

        addable.sortByValue()
        return Attack(player, compAllowed(addable, cfg))
    }

    override fun defend(cfg: Conf): Event {
        val unbeaten = getUnbeaten(cfg.field).copy()
        val h = hand.copy()
        val pairs = Pairs()

        unbeaten.sortByValue()
        h.sortByValue()

        // with probability 0.9, flash a card if possible
        if (Cxt.flash && Cxt.rnd.nextDouble() > 0.1) {
            for (card in h) {
                if (card canFlash cfg) return Flash(player, card)
            }
        }

        // with probability 0.9, transfer a card if possible
        if (Cxt.transfer && Cxt.rnd.nextDouble() > 0.1) {
            val toTransfer = Cards()

            h.forEach {
                val test = Cards(it)
                if (test canTransfer cfg) toTransfer += it
            }

            // Since h is sorted, toTransfer is ascending, so the lowest card is dropped each round
            // until the set is transferable or empty.
            while (true) {
                if (toTransfer.size == 0) break
                if (toTransfer canTransfer cfg) return Transfer(player, toTransfer)
                toTransfer.removeAt(0)
            }
        }

        // Each unbeaten card, lowest first, takes the cheapest remaining hand card that beats it,
        // and that card is removed so it cannot cover two cards.
        unbeaten.forEach { c ->
            h.filter { it beats c }.also {it.iterator().let { if (it.hasNext()) {
                val match = it.next()
                pairs.add(Pair(c, match))
                h.remove(match)
            }}}
        }

        return if (pairs.size == getUnbeaten(cfg.field).size) Defend(player, pairs)
            else Surrender(player)
    }

    /**
     * Caps the attack by the field space left and by how many more cards the defender could cover;
     * fieldPairs 6, field size 4, defender holding 3 with 1 unbeaten gives min(2, 2), so at most
     * two cards.
     */
    fun compAllowed(addable: Cards, conf: Conf) =
            addable.subList(0, min(addable.size,
                    min(Cxt.fieldPairs - conf.field.size,
                            max(0, getDefender(conf).hand.size - getUnbeaten(conf.field).size)))).toCards()
}
