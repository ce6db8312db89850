/*
 * Keeps cards as a stack in insertion order. layout() animates each card toward (_x, _y), lifting
 * it by d per index, and draw and act pass through to every card in that same order.
 */
package fenriria

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.utils.Array

class Pile: Actor() {
    val cards = Array<Card>()
    var _x = 0f
    var _y = 0f

    val s = fieldScale
    val c_w = cardWidth * s
    // vertical offset between stacked cards
    val d = 0.5f

    fun add(card: Card) { cards.add(card) }
    /**
     * The true flag compares by identity, so only this exact Card instance is removed, not an
     * equal one.
     */
    fun remove(card: Card) { cards.removeValue(card, true) }

    fun layout(dur: Float = 0f) {
        for ((i, c) in cards.withIndex()) {
            // Example: the card at index 2 moves to _y + 1.0.
            c.addAction(Actions.moveTo(_x, _y + i*d, dur, Interpolation.exp10Out))
            c.addAction(Actions.scaleTo(s, s, dur, Interpolation.exp10Out))
            c._visible = false;
        }
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        // Later cards are drawn last, so they appear on top.
        for (i in 0..cards.size - 1) { cards[i].draw(batch, parentAlpha) }
    }

    override fun act(delta: Float) {
        for (i in 0..cards.size - 1) { cards[i].act(delta) }
    }
}
