/*
 * Checks single rule steps without the screen. bout builds a two-player Conf by hand, with p0
 * defending against p1. Each test feeds events to step and reads the returned Conf together with
 * the players' hands, which step changes in place. Two tests instead play whole games from
 * initialConf with Greedy strategies.
 */
package fenriria.logic

import fenriria.makeInstrumentedDeck
import fenriria.str2card
import fenriria.str2cards
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class RulesTest {
    /**
     * Reused by every test; bout refills their hands in place, so a Conf's players are these same
     * objects.
     */
    private val p0 = Player("P0")
    private val p1 = Player("P1")

    @BeforeEach
    fun variants() {
        Cxt.flash = true
        Cxt.transfer = true
    }

    // P0 defends against P1, trump Hearts, two cards left in the deck.
    private fun bout(defender: String, attacker: String): Conf {
        // Start sets Cxt.trump together with the Conf's trump (see the first test), so a
        // hand-built Conf sets both.
        Cxt.trump = Suit.Hearts
        p0.hand.apply { clear(); addAll(str2cards(*defender.split(" ").toTypedArray())) }
        p1.hand.apply { clear(); addAll(str2cards(*attacker.split(" ").toTypedArray())) }
        // The deck holds two cards, sa and da; pile and field are empty; players are p0 then p1,
        // with p1 to move in phase Attack.
        return Conf(str2cards("sa", "da"), Cards(), Pairs(), Suit.Hearts, mutableListOf(p0, p1), mutableListOf(),
                p1, null, 1, null, Phase.Attack, null, 1)
    }

    /**
     * An empty card list is a pass, which ends the bout once everything is beaten.
     */
    private fun Conf.attack(vararg cards: String) = step(this, Attack(active!!, str2cards(*cards)))

    @Test
    fun `start deals six each, turns up the trump and lets the lowest trump attack`() {
        // Cleared so the test sees Start set it.
        Cxt.trump = null
        val cfg = step(initialConf(makeInstrumentedDeck(), listOf(p0, p1)), Start())
        // Two players take 12 of the 36 cards, leaving 24.
        assertEquals(listOf(6, 6, 24), listOf(p0.hand.size, p1.hand.size, cfg.deck.size))
        assertEquals(str2card("da"), cfg.deck[0])
        assertEquals(Suit.Diamonds, cfg.trump)
        assertEquals(Suit.Diamonds, Cxt.trump)
        // P0 holds the eight of diamonds, P1 the queen.
        assertEquals(p0, cfg.active)
        assertEquals(Phase.Attack, cfg.phase)
    }

    @Test
    fun `a beaten attack is discarded, hands are filled and the defender attacks next`() {
        var cfg = bout("c9 s7", "c6 d7 d8").attack("c6")
        assertEquals(Phase.Defence, cfg.phase)
        assertEquals(p0, cfg.active)
        // c9 beats c6: same suit, higher face.
        cfg = step(cfg, Defend(p0, Pairs().apply { add(Pair(str2card("c6"), str2card("c9"))) }))
        assertEquals(listOf(Pair(str2card("c6"), str2card("c9"))), cfg.field)
        assertEquals(Phase.Attack, cfg.phase)
        // The pass discards c6 and c9. p1 draws both deck cards (3 − 1 + 2 = 4), and p0 gets none
        // because the deck is then empty.
        cfg = cfg.attack()
        assertEquals(str2cards("c6", "c9"), cfg.pile)
        assertEquals(4, p1.hand.size)
        assertEquals(listOf(p1, p0), cfg.players)
        assertEquals(p0, cfg.active)
    }

    @Test
    fun `a defender who takes gets the field and the thrown-in cards`() {
        var cfg = bout("s7 s8", "c6 d6 d8").attack("c6")
        cfg = step(cfg, Surrender(p0))
        assertEquals(Phase.Surrender, cfg.phase)
        assertEquals(p1, cfg.active)
        cfg = cfg.attack("d6")
        // Taken cards follow the hand's own cards in field order, with the thrown-in d6 last.
        assertEquals(str2cards("s7", "s8", "c6", "d6"), p0.hand)
        assertEquals(listOf(p0, p1), cfg.players)
        assertEquals(Phase.Attack, cfg.phase)
        // The taker loses the turn, so p1 attacks again.
        assertEquals(p1, cfg.active)
    }

    @Test
    fun `a transfer adds the card and passes the defence on`() {
        var cfg = bout("d6 s8", "c6 d7 d8").attack("c6")
        cfg = step(cfg, Transfer(p0, str2cards("d6")))
        // The transferred d6 is a second unbeaten attacker that p1 must now beat as well.
        assertEquals(listOf(Pair(str2card("c6"), null), Pair(str2card("d6"), null)), cfg.field)
        assertEquals(p1, getDefender(cfg))
        assertEquals(Phase.Defence, cfg.phase)
        assertEquals(p1, cfg.active)
    }

    @Test
    fun `a flash shows a trump of the attack's face and passes the defence on`() {
        var cfg = bout("h6 s8", "c6 d7 d8").attack("c6")
        cfg = step(cfg, Flash(p0, str2card("h6")))
        // h6, a trump six, is shown and stays in hand beside s8.
        assertEquals(str2cards("h6", "s8"), p0.hand)
        assertEquals(p1, cfg.active)
        assertEquals(Phase.Defence, cfg.phase)
    }

    @Test
    fun `moves the rules refuse leave the game invalid`() {
        val cfg = bout("c7 s8 h9", "c8 d7").attack("c8")
        // A lower card does not beat, a trump of another face cannot be shown, and the attacker
        // may not attack again out of turn. Cards the defender does not hold cannot be shown or
        // passed on.
        assertEquals(Phase.Invalid, step(cfg, Defend(p0, Pairs().apply { add(Pair(str2card("c8"), str2card("c7"))) })).phase)
        assertEquals(Phase.Invalid, step(cfg, Flash(p0, str2card("h9"))).phase)
        assertEquals(Phase.Invalid, step(cfg, Flash(p0, str2card("h8"))).phase)
        assertEquals(Phase.Invalid, step(cfg, Attack(p1, str2cards("d7"))).phase)
        assertEquals(Phase.Invalid, step(bout("s8", "c8 d7"), Attack(p1, str2cards("c8", "d7"))).phase)
        assertEquals(Phase.Invalid, step(bout("s8", "c6 d7 d8").attack("c6"), Transfer(p0, str2cards("d6"))).phase)
    }

    @Test
    fun `a new game starts its first bout afresh`() {
        val players = listOf("N", "E", "S", "W").map { Player(it) }
        Cxt.rnd = java.util.Random(3)
        // The fixed seed makes this game reach End the same way on every run.
        var cfg = steps(players.associateWith { Greedy(it) }, initialConf(makeDeck36(), players), Start(), 1, 10000)
        assertEquals(Phase.End, cfg.phase)
        cfg = step(cfg, Start())
        val first = cfg.active!!
        cfg = step(cfg, Greedy(first).attack(cfg))
        // These counters are read after the new game's first attack, so values left over from the
        // old game would fail here.
        assertEquals(first, cfg.principalAttacker)
        assertEquals(2, cfg.attackNumber)
        assertEquals(getAttacker(cfg, 1), cfg.active)
    }

    @Test
    fun `frozen is a deep copy`() {
        val cfg = bout("c9 s7", "c6 d7").attack("c6")
        // frozen returns a nullable Conf, which must not be null here.
        val copy = cfg.frozen()!!
        assertEquals(cfg.toString(), copy.toString())
        copy.players[0].hand.clear()
        copy.field.clear()
        // p0 keeps its two cards and cfg its one pair, because the copy's players and field are
        // new objects.
        assertEquals(2, p0.hand.size)
        assertEquals(1, cfg.field.size)
        assertNotSame(cfg.deck, copy.deck)
    }
}
