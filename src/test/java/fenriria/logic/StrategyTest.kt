/*
 * Plays whole games with each strategy and checks that every game ends with a loser and no card
 * lost. It then checks that the tournament helpers count one loser per game. Cxt.rnd is reseeded
 * before each run so the results repeat.
 */
package fenriria.logic

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import java.util.Random

class StrategyTest {
    private val players = listOf("North", "East", "South", "West").map { Player(it) }

    @Test
    fun `every strategy plays games through to their end`() {
        Cxt.flash = true
        Cxt.transfer = true
        for (strategy in listOf<(Player) -> Strategy>(::Greedy, ::Greedy2, ::GreedyOld, ::Instrumented, ::Simple)) {
            // Reseeded before the shuffle, so every strategy gets the same deal.
            Cxt.rnd = Random(1)
            val deck = makeDeck36().also { shuffle(it) }
            val cfg = steps(players.associateWith(strategy), initialConf(deck, players), Start(), 3, 10000)
            assertEquals(Phase.End, cfg.phase, strategy(players[0]).javaClass.simpleName)
            assertNotNull(cfg.durak)
            // All 36 cards are still somewhere: in the deck, the pile, the field or a hand.
            assertEquals(36, cfg.deck.size + cfg.pile.size + getAllCards(cfg.field).size + players.sumOf { it.hand.size })
        }
    }

    @Test
    fun `the tournament counts a loser for every game`() {
        // The later pair replaces East's Greedy with Greedy2.
        val strategies = players.associateWith { Greedy(it) } + (players[1] to Greedy2(players[1]))
        Cxt.rnd = Random(0)
        assertEquals(6 * 1666, rankPlayers(players, strategies).values.sum())
        Cxt.rnd = Random(0)
        assertEquals(10000, rankPlayers4(players.take(2), strategies).values.sum())
    }
}
