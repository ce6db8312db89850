/*
 * Attacks the same way as GreedyOld but without randomness, so trumps join follow-up attacks only
 * when fewer than five cards remain in the deck. Defence never flashes or transfers: it covers
 * every unbeaten card or surrenders.
 */
package fenriria.logic

import kotlin.math.max
import kotlin.math.min

class Instrumented(player: Player) : Strategy(player) {

    override fun attack(cfg: Conf): Event {
        val addable = Cards()

        // First attack of place
        if (cfg.field.isEmpty()) {
            hand.sortByValue()
            val lowest = hand[0]
            hand.filter { it.suit != Cxt.trump }.filter { it.face == lowest.face }.forEach { addable += it }
            if (addable.isEmpty()) addable += lowest
            return Attack(player, compAllowed(addable, cfg))
        }

        // All other attacks
        if (cfg.deck.size < 5) {
            // No taking into account trump
            hand.filter { cfg.field isAddable it }.forEach { addable += it }
        } else {
            // Taking into account trump
            hand.filter { it.suit != Cxt.trump }.filter { cfg.field isAddable it }.forEach { addable += it }
        }

        // Sorting first means the cap in compAllowed keeps the lowest cards and drops the highest.
        addable.sortByValue()
        return Attack(player, compAllowed(addable, cfg))
    }

    override fun defend(cfg: Conf): Event {
        val unbeaten = getUnbeaten(cfg.field).copy()
        val h = hand.copy()
        val pairs = Pairs()

        unbeaten.sortByValue()
        h.sortByValue()

        // Each unbeaten card, lowest first, takes the lowest unused hand card that beats it; if
        // even one card stays uncovered, the result is Surrender.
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
     * A defender holding 2 cards against 2 unbeaten gives max(0, 0) = 0, so no card may be added.
     */
    fun compAllowed(addable: Cards, conf: Conf) =
            addable.subList(0, min(addable.size,
                    min(Cxt.fieldPairs - conf.field.size,
                            max(0, getDefender(conf).hand.size - getUnbeaten(conf.field).size)))).toCards()
}
