/*
 * Contract for a hand of card views. Its defaults resolve a logic card to its view, and layout()
 * snaps the cards into place without animation.
 */
package fenriria

import com.badlogic.gdx.utils.Array

interface Hand {
    val cards: Array<Card>
    fun add(card: Card)
    fun find(card: fenriria.logic.Card): Card?
    fun remove(card: Card)
    fun remove(card: fenriria.logic.Card) {
        val c = find(card)
        if (c == null)
            throw NullPointerException()
        remove(c)
    }
    fun markAsDefender(switch: Boolean)
    fun layout(dur: Float)
    fun layout() = layout(0f)
    fun surrender() {}
}
