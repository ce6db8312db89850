/*
 * Lays out a hand of card views in a row that fits a fixed 220-unit width, and shows a flag image
 * when surrendering. Cards join this group through add and remove. layout then animates each card
 * to its slot and scale and marks it hidden. The flag sits on the stage rather than in this group,
 * so surrender shows it wherever the last layout placed it.
 */
package fenriria

import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha
import com.badlogic.gdx.scenes.scene2d.actions.Actions.delay
import com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo
import com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy
import com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Array

class Foehand(val game: MainScreen) : Group(), Hand {

    // Only cards are ever added to this group, so its children are viewed as cards.
    @Suppress("UNCHECKED_CAST")
    override val cards: Array<Card>
        get() = children as Array<Card>

    var _x = 0f
    var _y = 0f
    val max_w = 220f
    val s = fieldScale
    val c_w = cardWidth * s
    var defender = false
    val flag = Image(game.skin.getRegion("flag"))

    /**
     * The flag starts tilted, fades in, swings back 100 degrees, and fades out after 0.4 s.
     */
    override fun surrender() {
        flag.rotation = 30f
        flag.addAction(alpha(1f, 0.2f))
        flag.addAction(rotateBy(-100f, 0.7f, Interpolation.exp5))
        flag.addAction(delay(0.4f, alpha(0f, 0.2f)))
    }

    init {
        flag.color.a = 0f
        // The flag pivots near its top edge, so the rotation swings it from there.
        flag.setOrigin(8f, flag.height)
        flag.setScale(2f)

        game.stage.addActor(flag)
    }

    override fun add(card: Card) {
        addActor(card)
    }

    override fun remove(card: Card) {
        removeActor(card)
    }

    override fun find(card: fenriria.logic.Card) = cards.find { it.card == card }

    override fun markAsDefender(switch: Boolean) {
        this.defender = switch
    }

    override fun layout(dur: Float) {
        flag.setPosition(_x + max_w / 2, _y - 40f)

        // Spacing is the card width unless the row would exceed max_w. For example, if c_w were
        // 60, two cards keep d=60 with o=50, which centres them. Five cards give d=44, overhang
        // 16, then d=40.8 with o=0.
        var d = Math.min(c_w, max_w / cards.size)
        val w = cards.size * d
        val overhang = c_w - d
        d -= overhang / cards.size
        val o = (max_w - w) / 2
        cards.forEachIndexed { i,c ->
            c.addAction(moveTo(_x + o + d * i, _y, dur, Interpolation.exp10Out))
            c.addAction(scaleTo(s, s, dur, Interpolation.exp10Out))
            c._visible = false
        }
    }
}
