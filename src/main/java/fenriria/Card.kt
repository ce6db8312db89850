package fenriria

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.Align
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Scaling

class Card(val card: fenriria.logic.Card, val game: MainScreen) : Image() {
    val front: TextureRegionDrawable
    val back: TextureRegionDrawable
    val plus: Image
    val drag: Image

    init {
        front = TextureRegionDrawable(card2img(card, game.atlas))
        back = TextureRegionDrawable(game.atlas.findRegion("back"))
        plus = Image(game.atlas.findRegion("plus"))
        drag = Image(game.atlas.findRegion("drag"))
        drawable = front
        setScaling(Scaling.stretch)
        align = Align.center
        // Runs after drawable is set so the preferred size comes from the front region.
        setSize(prefWidth, prefHeight)
    }

    var selectable = false
    // If this card is dragging
    var dragging = false
    // If true, the plus sign is not rendered
    var stacked = false
    // If the plus sign is rendered
    var plusVisible = false
    // If the drag sign is rendered
    var dragVisible = false

    var _visible = true
        set(b) {
            field = b
            if (_visible)
                drawable = front
            else
                drawable = back
        }
    val _centerX: Float
        get() = x + width * scaleX / 2f
    val _centerY: Float
        get() = y + height * scaleY / 2f
    // If false, render dimmed and deactivated
    private var active = true

    fun getActive(): Boolean = active

    fun setActive(b: Boolean) {
        active = b
        if (active) {
            addAction(Actions.color(Color(1f, 1f, 1f, 1f), 0.1f, Interpolation.exp5Out))
        } else {
            addAction(Actions.color(Color(0.65f, 0.65f, 0.65f, 1f), 0.1f, Interpolation.exp5Out))
        }
    }

    fun setActiveMuted(b: Boolean) {
        // Changes state without the tint, so the color can disagree until setActive runs.
        active = b
    }

    val bounds: Rectangle
        get() = Rectangle(x, y, width * scaleX, height * scaleY)

    fun showPlus() {
        plusVisible = true
    }

    fun hidePlus() {
        plusVisible = false
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        super.draw(batch, parentAlpha)

        if (plusVisible && !stacked && active && _visible) {
            // y is 0 in parent coordinates, not the card's, so the plus stays on one baseline
            // wherever the card moves.
            plus.setPosition(x + 3, 0f)
            plus.setScale(scaleX, scaleY)
            plus.draw(batch, parentAlpha)
        }

        if (dragVisible) {
            drag.setScale(scaleX, scaleY)
            drag.setPosition(x + 18, y - 66)
            // Fixed alpha 0.8 ignores parentAlpha, so this sign does not fade with its parent.
            drag.draw(batch, 0.8f)
        }
    }

    override fun hit(x: Float, y: Float, touchable: Boolean): Actor? {
        if (touchable && this.touchable != Touchable.enabled) return null
        // Expand hit area if drag sign is visible
        return if (x >= 0 && x < width && y >= (if (dragVisible) -120 else 0) && y < height) this else null
    }
}
