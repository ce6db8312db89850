/*
 * Checks the card codes, the instrumented deck and the locale-dependent declension of names.
 */
package fenriria

import fenriria.logic.Card
import fenriria.logic.Face
import fenriria.logic.Suit
import fenriria.logic.makeDeck36
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.Locale

class UtilTest {
    @Test
    fun `card codes read suit then face`() {
        assertEquals(listOf(Card(Face.King, Suit.Hearts), Card(Face.Ten, Suit.Diamonds), Card(Face.Six, Suit.Spades),
                Card(Face.Two, Suit.Clubs)), str2cards("hk", "dt", "s6", "c2"))
        // The same set and 36 entries together mean the instrumented deck holds each card exactly
        // once.
        assertEquals(makeDeck36().toSet(), makeInstrumentedDeck().toSet())
        assertEquals(36, makeInstrumentedDeck().size)
    }

    @Test
    fun `names are declined in Russian only`() {
        val ru = Locale("ru")
        assertEquals("Ивану", declineName(ru, "Ivan", GramCase.Dat))
        assertEquals("Игоря", declineName(ru, "Igor", GramCase.Gen))
        // With no case given, the name comes back in the nominative.
        assertEquals("Илья", declineName(ru, "Ilya"))
        assertEquals("You", declineName(ru, "You", GramCase.Dat))
        assertEquals("Ivan", declineName(Locale.ENGLISH, "Ivan", GramCase.Dat))
    }
}
