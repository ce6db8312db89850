/*
 * Top-level helpers with no shared state: float math, scene2d actions, touch toggling for tables,
 * Russian name forms, and parsing of two-character card codes. Parsing runs from
 * makeInstrumentedDeck through str2cards, which calls str2card once per code.
 */
package fenriria

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction
import com.badlogic.gdx.scenes.scene2d.ui.Table
import fenriria.logic.Cards
import java.util.Locale

/**
 * Wraps a Kotlin lambda in a Runnable so it can be queued as a scene2d action that calls it when
 * the action runs.
 */
fun rn(f : (() -> Unit)) : RunnableAction = Actions.run(Runnable(f))
// Linear interpolation: slider 1 gives v1, slider 0 gives v2
fun ipol(v1 : Float, v2 : Float, slider : Float) : Float = v1 * slider + v2 * (1 - slider)
/**
 * Bounds v to the range from l to h, so clamp(5, 0, 3) gives 3 and clamp(-1, 0, 3) gives 0.
 */
fun clamp(v : Float, l : Float, h : Float) = Math.max(l, Math.min(h, v))
// Squared distance between two points
fun dst(x1 : Float, y1 : Float, x2 : Float, y2 : Float) = Math.pow((x1 - x2).toDouble(), 2.0) + Math.pow((y1 - y2).toDouble(), 2.0).toFloat()

/**
 * Fires touchDown and then touchUp with the same event, mimicking a press and release so the
 * table's click listeners react.
 */
fun clickButton(b : Table) {
    val e = InputEvent()
    e.type = InputEvent.Type.touchDown
    b.fire(e)
    e.type = InputEvent.Type.touchUp
    b.fire(e)
}

/**
 * Stops the table taking touch input and greys it out; activate restores both.
 */
fun deactivate(table: Table) {
    table.touchable = Touchable.disabled
    table.setColor(0.5f, 0.5f, 0.5f, 1f)
}

fun activate(table: Table) {
    table.touchable = Touchable.enabled
    table.setColor(1f, 1f, 1f, 1f)
}

/**
 * Any touchable state other than disabled, childrenOnly included, counts as activated.
 */
fun getActivated(table: Table) = table.touchable != Touchable.disabled

// Logical implication
infix fun Boolean.impl(b : Boolean) = if (this) b else true

/**
 * Only a locale equal to Locale("ru"), meaning language ru with no country or variant, is
 * translated. Null, other locales and unknown names return name unchanged, and case defaults to
 * nominative.
 */
fun declineName(locale: Locale?, name: String, case: GramCase = GramCase.Nom) =
        when(locale) {
            Locale("ru") ->
                when(name) {
                    "Ivan" ->
                        when(case) {
                            GramCase.Nom ->
                                "Иван"
                            GramCase.Dat ->
                                "Ивану"
                            GramCase.Gen ->
                                "Ивана"
                        }
                    "Igor" ->
                        when(case) {
                            GramCase.Nom ->
                                "Игорь"
                            GramCase.Dat ->
                                "Игорю"
                            GramCase.Gen ->
                                "Игоря"
                        }
                    "Ilya" ->
                        when(case) {
                            GramCase.Nom ->
                                "Илья"
                            GramCase.Dat ->
                                "Илье"
                            GramCase.Gen ->
                                "Ильи"
                        }
                    else -> name
                }
            else -> name
        }

// Deck in a fixed order
fun makeInstrumentedDeck(): Cards {
    // Gives the same 36 cards in this exact order on every call.
    return str2cards("d6", "c7", "ha", "h8", "c6", "hk", "dk", "s9", "h9", "ht",
            "h7", "d9", "ca", "s6", "sk", "s7", "cq", "hj", "d7", "st", "dj", "dt", "ct", "da",
            "sa", "hq", "c8", "h6", "dq", "d8", "ck", "s8", "cj", "c9", "sj", "sq")
}

/**
 * Takes the suit from the first character and the face from the second, so "hk" gives face "k" and
 * suit "h". Codes shorter than two characters throw, and any characters after the second are
 * ignored.
 */
fun str2card(str : String) : fenriria.logic.Card {
    return fenriria.logic.Card(str2face(str[1].toString()), str2suit(str[0].toString()))
}

/**
 * Adds one card per code in argument order; with no codes the result is an empty Cards.
 */
fun str2cards(vararg strs : String) : Cards =
        Cards().let { cards ->
            for (cardStr in strs) {
                cards.add(str2card(cardStr))
            }
            cards
        }
