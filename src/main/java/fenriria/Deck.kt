/*
 * Renders a stack of Card actors built from a logic Cards collection as one scene2d actor. layout
 * places each card d higher per index from the stored origin, shows only index 0 and the optional
 * ghost, both raised 80 units, and refreshes the count badge; add leaves both stale until layout
 * runs.
 */
package fenriria

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.utils.Array
import fenriria.logic.Cards

class Deck(val game: MainScreen, deck: Cards) : Actor() {
    val cards = Array<Card>()
    var _x = 0f
    var _y = 0f
    val s = fieldScale
    val c_w = cardWidth * s
    val d = 0.5f
    val count = TextButton("", game.skin, "count")

    var ghost: Card? = null

    init {
        deck.forEach {
            cards.add(Card(it, game))
        }
        count.setSize(60f, 59f)
        count.setScale(0.75f)
        layout()
    }

    fun updateCount() {
        val size = cards.size
        if (size <= 1) {
            // Hidden for zero or one card; three cards show "3 ".
            count.isVisible = false
        } else {
            count.isVisible = true
            count.setText("$size ")
        }
    }

    fun add(card: Card) {
        cards.add(card)
    }

    fun remove(card: Card) {
        // Matches by identity, so only this exact Card instance is removed.
        cards.removeValue(card, true)
        updateCount()
    }

    fun findCard(card: fenriria.logic.Card): Card? {
        cards.forEach {
            if (it.card == card) {
                return it
            }
        }
        return null
    }

    fun layout() {
        updateCount()

        val cardCount = cards.size
        // The badge rises d per card: with 4 cards its y is _y + 59.
        count.setPosition(_x + c_w / 2f - 29f, _y + 57 + d * cardCount)

        cards.forEachIndexed { i, c ->
            c.setPosition(_x, _y + i * d)
            c.setScale(s)
            c._visible = false
            // Only the top card and the ghost are shown, raised above the stack
            if (i == 0) {
                c.setPosition(_x, _y + 80)
                c._visible = true
                ghost?.setPosition(_x, _y + 80)
                ghost?.setScale(s)
                ghost?._visible = true
            }
        }
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        // The ghost is drawn first so the cards cover it.
        ghost?.draw(batch, parentAlpha)
        for (i in 0..cards.size-1)
            cards[i].draw(batch, parentAlpha)
        if (count.isVisible)
            count.draw(batch, parentAlpha)
    }

    override fun act(delta: Float) {
        cards.forEach { it.act(delta) }
    }
}
