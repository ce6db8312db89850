package fenriria

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener
import fenriria.logic.Attack
import fenriria.logic.Cxt
import fenriria.logic.Greedy
import fenriria.logic.Phase
import fenriria.logic.getDefender
import fenriria.logic.makeDeck36
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.mockito.Mockito
import java.nio.IntBuffer
import java.util.Collections
import java.util.Random

class GameTest {
    companion object {
        @BeforeAll
        @JvmStatic
        fun headless() {
            // Shaders compile and link on the mock, so the game creates its own SpriteBatch.
            Gdx.gl = Mockito.mock(GL20::class.java) { inv ->
                when (inv.method.name) {
                    "glCreateShader", "glCreateProgram" -> 1
                    "glGetShaderiv", "glGetProgramiv" -> {
                        if (inv.arguments[1] == GL20.GL_COMPILE_STATUS || inv.arguments[1] == GL20.GL_LINK_STATUS)
                            (inv.arguments[2] as IntBuffer).put(0, 1)
                        null
                    }
                    else -> Mockito.RETURNS_DEFAULTS.answer(inv)
                }
            }
            Gdx.gl20 = Gdx.gl
            HeadlessApplication(object : ApplicationAdapter() {}, HeadlessApplicationConfiguration().also { it.updatesPerSecond = -1 })
        }
    }

    lateinit var screen: MainScreen

    /**
     * Starts the game with the deck shuffled so that the user, Ivan, Igor and Ilya are dealt these
     * cards, under the given trump card.
     */
    fun start(user: String, ivan: String, igor: String, ilya: String, trump: String = "dk"): MainScreen {
        val hands = listOf(user, ivan, igor, ilya).map { str2cards(*it.split(" ").toTypedArray()) }
        val order = Array(36) { i -> if (i == 11) str2card(trump) else if (i > 11) hands[(35 - i) % 4][(35 - i) / 4] else null }
        val rest = makeDeck36().filter { !order.contains(it) }.iterator()
        for (i in 0 until 11) order[i] = rest.next()
        val deck = makeDeck36()
        val swaps = ArrayDeque<Int>()
        for (i in 36 downTo 2) swaps.add(deck.indexOf(order[i - 1]).also { Collections.swap(deck, i - 1, it) })
        Cxt.rnd = object : Random(0) {
            override fun nextInt(bound: Int) = swaps.removeFirstOrNull() ?: super.nextInt(bound)
        }
        val game = FenriRia(DesktopAdControl(), premium = false, desktop = true)
        game.create()
        screen = game.screen as MainScreen
        play(1f)
        return screen
    }

    fun play(seconds: Float) = repeat((seconds * 4).toInt()) { screen.render(0.25f) }

    fun playUntil(done: () -> Boolean) {
        var frames = 0
        while (!done() && frames++ < 400) screen.render(0.25f)
        assertTrue(done())
    }

    fun card(code: String) = screen.cards.getValue(str2card(code))

    fun touch(actor: Actor, type: InputEvent.Type, x: Float, y: Float) = actor.fire(InputEvent().also {
        it.type = type
        it.stageX = x
        it.stageY = y
    })

    fun tap(code: String) {
        val c = card(code)
        touch(c, InputEvent.Type.touchDown, c._centerX, c._centerY)
        touch(c, InputEvent.Type.touchUp, c._centerX, c._centerY)
        play(0.5f)
    }

    // The user attacks first (lowest trump), Ivan defends.
    fun attacking() = start("d6 h7 c7 s8 sq ha", "hj c9 h6 c6 sa ca", "s6 h8 c8 st ht ct", "hq cq hk ck sk da")

    // Ilya attacks first with both sevens, the user defends.
    fun defending(user: String = "hj c9 d9 sj hq cj") = start(user, "h6 c6 s9 sa ca h8", "s6 c8 s8 st ht ct", "d6 h7 c7 sq ha ck")

    @Test
    fun `the game starts with six cards in each hand and the rest in the deck`() {
        val s = attacking()
        assertEquals(listOf(6, 6, 6, 6), s.hands.values.map { it.cards.size })
        assertEquals(12, s.deck.cards.size)
        assertEquals(str2card("dk"), s.deck.cards[0].card)
        assertEquals(str2card("dk"), s.deck.ghost!!.card)
        assertEquals(s.user_l, s.cfg.active)
        assertTrue(s.user.throwButton.isVisible)
    }
}
