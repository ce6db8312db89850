/*
 * Wraps a logic card in a scene2d Image that shows the card's face or its back, fades to grey when
 * deactivated, and draws optional plus and drag icons over itself. The helper functions parse
 * two-character codes such as "hq" (suit first, then face) into cards. card2img turns a logic card
 * back into the same code to pick its atlas region. MainScreen's atlas must hold "back", "plus",
 * "drag" and one region per card code before any card is built.
 */
package fenriria

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Scaling
import fenriria.logic.Face
import fenriria.logic.Suit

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
        // Sizes the actor to the front region, because the drawable was set to the front just
        // above.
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
            // Swapping to the back changes only the drawable, not the size or the other flags, and
            // draw also stops showing the plus sign while the back is shown.
            if (_visible)
                drawable = front
            else
                drawable = back
        }
    /**
     * Centre in parent coordinates with scale applied: x=10, width=100 and scaleX=0.5 give 35.
     */
    val _centerX: Float
        get() = x + width * scaleX / 2f
    val _centerY: Float
        get() = y + height * scaleY / 2f
    // If false, render dimmed and deactivated
    var active: Boolean
        get() = activeMuted
        set(b) {
            // The flag is stored first so that the getter read below sees the new value; the tint
            // then fades over 0.1s to white or to 65% grey.
            activeMuted = b
            if (active) {
                addAction(Actions.color(Color(1f, 1f, 1f, 1f), 0.1f, Interpolation.exp5Out))
            } else {
                addAction(Actions.color(Color(0.65f, 0.65f, 0.65f, 1f), 0.1f, Interpolation.exp5Out))
            }
        }

    // Changes state without the tint, so the color can disagree until active is set.
    var activeMuted = true

    /**
     * Builds a new Rectangle on each read from x and y plus the scaled size.
     */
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
            // The y position is a fixed 0, not the card's own y.
            plus.setPosition(x + 3, 0f)
            plus.setScale(scaleX, scaleY)
            plus.draw(batch, parentAlpha)
        }

        if (dragVisible) {
            drag.setScale(scaleX, scaleY)
            // Puts the drag icon 66 units below the card's x,y and draws it at 0.8 alpha, ignoring
            // parentAlpha.
            drag.setPosition(x + 18, y - 66)
            drag.draw(batch, 0.8f)
        }
    }

    override fun hit(x: Float, y: Float, touchable: Boolean): Actor? {
        // x and y are local coordinates; when the drag icon shows, the hit area reaches 120 units
        // below the card so that touches on the icon still find this card.
        if (touchable && this.touchable != Touchable.enabled) return null
        // Expand hit area if drag sign is visible
        return if (x >= 0 && x < width && y >= (if (dragVisible) -120 else 0) && y < height) this else null
    }
}

fun s2p(str1 : String, str2 : String, game: MainScreen): Pair<Card, Card?> {
    return Pair(s2c(str1, game), s2c(str2, game))
}

/**
 * Builds a pair whose second card is null.
 */
fun s2p(str1 : String, game: MainScreen): Pair<Card, Card?> {
    return Pair(s2c(str1, game), null)
}

// The first character is the suit, the second the face
fun s2c(str : String, game: MainScreen) : Card {
    // Needs at least two characters, or substring throws; unknown letters fall back to the
    // defaults in str2suit and str2face.
    return Card(fenriria.logic.Card(str2face(str.substring(1, 2)), str2suit(str.substring(0, 1))), game)
}

fun str2suit(string: String): Suit {
    // Any unknown letter gives Diamonds, so "x5" yields the five of diamonds.
    return when(string) {
        "h" -> Suit.Hearts
        "c" -> Suit.Clubs
        "s" -> Suit.Spades
        "d" -> Suit.Diamonds
        else -> Suit.Diamonds
    }
}

fun str2face(string: String): Face {
    return when(string) {
        "2" -> Face.Two
        "3" -> Face.Three
        "4" -> Face.Four
        "5" -> Face.Five
        "6" -> Face.Six
        "7" -> Face.Seven
        "8" -> Face.Eight
        "9" -> Face.Nine
        "t" -> Face.Ten
        "j" -> Face.Jack
        "q" -> Face.Queen
        "k" -> Face.King
        "a" -> Face.Ace
        else -> Face.Ace
    }
}

fun card2img(card: fenriria.logic.Card, cardAtlas: TextureAtlas) : TextureAtlas.AtlasRegion {
    // Joins the suit and face letters, so the ten of spades looks up "st"; the !! throws if the
    // atlas has no such region.
    return cardAtlas.findRegion("%s%s".format(
            when(card.suit) {
                Suit.Hearts -> "h"
                Suit.Clubs -> "c"
                Suit.Spades -> "s"
                Suit.Diamonds -> "d"
            },
            when(card.face) {
                Face.Two -> "2"
                Face.Three -> "3"
                Face.Four -> "4"
                Face.Five -> "5"
                Face.Six -> "6"
                Face.Seven -> "7"
                Face.Eight -> "8"
                Face.Nine -> "9"
                Face.Ten -> "t"
                Face.Jack -> "j"
                Face.Queen -> "q"
                Face.King -> "k"
                Face.Ace -> "a"
            }
    ))!!
}
