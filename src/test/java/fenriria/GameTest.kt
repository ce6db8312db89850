/*
 * Drives the real game without a window. GL is mocked and a headless application is started.
 * Cxt.rnd is rigged so that the first shuffle deals chosen hands. FenriRia is then created, and
 * the game is advanced by calling render with 0.25 s frames. Cards and ghosts are touched by
 * firing InputEvents straight at their actors. Buttons are clicked through clickButton, and the
 * state on screen is compared with cfg.
 */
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
                        // Only compile and link status queries report success, by writing 1 into
                        // the buffer; every other call gets Mockito's defaults, such as 0 or null.
                        if (inv.arguments[1] == GL20.GL_COMPILE_STATUS || inv.arguments[1] == GL20.GL_LINK_STATUS)
                            (inv.arguments[2] as IntBuffer).put(0, 1)
                        // These GL queries return void, so the answer is null.
                        null
                    }
                    else -> Mockito.RETURNS_DEFAULTS.answer(inv)
                }
            }
            // gl20 points at the same mock, so code that reads either one gets it.
            Gdx.gl20 = Gdx.gl
            // A negative updatesPerSecond keeps the headless loop from calling render, so the
            // tests advance the game themselves through screen.render.
            HeadlessApplication(object : ApplicationAdapter() {}, HeadlessApplicationConfiguration().also { it.updatesPerSecond = -1 })
        }
    }

    /**
     * Set by start; all the helpers below act on it.
     */
    lateinit var screen: MainScreen

    /**
     * Starts the game with the deck shuffled so that the user, Ivan, Igor and Ilya are dealt these
     * cards, under the given trump card.
     */
    fun start(user: String, ivan: String, igor: String, ilya: String, trump: String = "dk"): MainScreen {
        val hands = listOf(user, ivan, igor, ilya).map { str2cards(*it.split(" ").toTypedArray()) }
        // Position 11 holds the trump and positions 12–35 hold the hands, walked from the top. i =
        // 35 gives hands[0][0], the user's first card; i = 34 gives Ivan's first; i = 31 gives the
        // user's second; i = 12 gives hands[3][5], Ilya's last.
        val order = Array(36) { i -> if (i == 11) str2card(trump) else if (i > 11) hands[(35 - i) % 4][(35 - i) / 4] else null }
        val rest = makeDeck36().filter { !order.contains(it) }.iterator()
        // Positions 0–10 get the 11 cards that no hand or trump uses, in makeDeck36 order.
        for (i in 0 until 11) order[i] = rest.next()
        val deck = makeDeck36()
        val swaps = ArrayDeque<Int>()
        // Replays a top-down Fisher–Yates shuffle on a fresh deck. For i = 36 down to 2, it finds
        // where order[i − 1] now lies (always below i, since higher positions are already fixed),
        // swaps it into place and records that index as the draw for nextInt(i).
        for (i in 36 downTo 2) swaps.add(deck.indexOf(order[i - 1]).also { Collections.swap(deck, i - 1, it) })
        Cxt.rnd = object : Random(0) {
            // Each nextInt call takes the next recorded index whatever its bound. The deal
            // therefore comes out as order only if the shuffle's first 35 draws are nextInt(36)
            // down to nextInt(2), each swapping that position. Later calls fall back to seed 0,
            // which keeps the following games fixed too.
            override fun nextInt(bound: Int) = swaps.removeFirstOrNull() ?: super.nextInt(bound)
        }
        val game = FenriRia(DesktopAdControl(), premium = false, desktop = true)
        // create builds the screen, and game.screen must then be a MainScreen.
        game.create()
        screen = game.screen as MainScreen
        // One second, four frames, lets the first deal's actions run.
        play(1f)
        return screen
    }

    /**
     * Four frames of 0.25 s per second, rounded down: play(0.5f) runs two.
     */
    fun play(seconds: Float) = repeat((seconds * 4).toInt()) { screen.render(0.25f) }

    fun playUntil(done: () -> Boolean) {
        var frames = 0
        // At most 400 frames, 100 s of game time. If done is still false then, the assert below
        // fails the test instead of the loop running on.
        while (!done() && frames++ < 400) screen.render(0.25f)
        assertTrue(done())
    }

    /**
     * getValue throws if the code names a card that the screen does not hold.
     */
    fun card(code: String) = screen.cards.getValue(str2card(code))

    /**
     * Fires straight at the actor, skipping the stage's hit test; the stage and stage coordinates
     * are set for listeners that read them.
     */
    fun touch(actor: Actor, type: InputEvent.Type, x: Float, y: Float) = actor.fire(InputEvent().also {
        it.type = type
        it.stageX = x
        it.stageY = y
        it.stage = screen.stage
    })

    fun tap(code: String) {
        val c = card(code)
        touch(c, InputEvent.Type.touchDown, c._centerX, c._centerY)
        touch(c, InputEvent.Type.touchUp, c._centerX, c._centerY)
        // Two frames let the tap's effects run before the next action.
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
        // 36 − 4 × 6 = 12 cards are left after the deal.
        assertEquals(12, s.deck.cards.size)
        assertEquals(str2card("dk"), s.deck.cards[0].card)
        // The ghost is a second screen card of the same trump, made at Start.
        assertEquals(str2card("dk"), s.deck.ghost!!.card)
        assertEquals(s.user_l, s.cfg.active)
        assertTrue(s.user.throwButton.isVisible)
    }

    @Test
    fun `tapped cards of one face are thrown with the attack button`() {
        val s = attacking()
        tap("h7")
        // On an empty field only the other seven stays selectable: tapping the eight does nothing.
        tap("s8")
        // stacked stays false when a tap did not select the card.
        assertFalse(card("s8").stacked)
        tap("c7")
        clickButton(s.user.throwButton)
        assertEquals(listOf(str2card("h7"), str2card("c7")), s.cfg.field.map { it.first })
        assertEquals(2, s.field.pairs.size)
        assertEquals(4, s.user.cards.size)
    }

    @Test
    fun `the pass button ends the turn, and with nothing to add it passes by itself`() {
        val s = attacking()
        (card("h7").listeners.first() as ActorGestureListener).fling(InputEvent(), 0f, 1000f, 0)
        // The fling alone put h7 on the field, without the throw button.
        assertEquals(listOf(str2card("h7")), s.cfg.field.map { it.first })
        // Ivan beats the seven with the jack; the user could add the other seven.
        playUntil { s.cfg.active == s.user_l }
        assertTrue(s.user.passButton.isVisible)
        clickButton(s.user.passButton)
        // After the user passes, the next attacker is Igor, foes[1].
        assertEquals(s.foes[1], s.cfg.active)
        tap("c7")
        // Once the user has passed, the other seven can no longer be selected.
        assertFalse(card("c7").stacked)
    }

    @Test
    fun `tapped cards pair with attackers, a ghost can be dragged to another and the defence is played`() {
        val s = defending()
        playUntil { s.cfg.active == s.user_l }
        tap("d9")
        // ghosts holds pairs of an attacker's screen card and the ghost drawn on it; the first tap
        // put d9 against c7.
        val ghost = s.field.ghosts.first().second
        assertEquals(str2card("c7"), s.field.ghosts.first().first.card)
        val target = card("h7")
        touch(ghost, InputEvent.Type.touchDown, ghost._centerX, ghost._centerY)
        touch(ghost, InputEvent.Type.touchDragged, ghost._centerX + 1, ghost._centerY + 1)
        // A one-unit drag comes first, then the move onto h7 and the release there, which pairs d9
        // with h7 instead.
        touch(ghost, InputEvent.Type.touchDragged, target._centerX, target._centerY)
        touch(ghost, InputEvent.Type.touchUp, target._centerX, target._centerY)
        tap("c9")
        clickButton(s.user.defendButton)
        // With diamonds as trump, d9 beats h7 and c9 beats c7.
        assertEquals(listOf(Pair(str2card("h7"), str2card("d9")), Pair(str2card("c7"), str2card("c9"))), s.cfg.field)
    }

    @Test
    fun `a user who takes gets the field once the attackers have thrown in`() {
        val s = defending()
        playUntil { s.cfg.active == s.user_l }
        clickButton(s.user.takeButton)
        // Taking first enters Surrender; the field reaches the user's hand only once the phase
        // returns to Attack.
        assertEquals(Phase.Surrender, s.cfg.phase)
        playUntil { s.cfg.phase == Phase.Attack }
        assertTrue(s.user_l.hand.containsAll(str2cards("h7", "c7")))
        assertEquals(s.user_l.hand.size, s.user.cards.size)
        assertEquals(0, s.field.pairs.size)
    }

    @Test
    fun `a card of the attack's face is transferred to the next player`() {
        val s = defending("hj c9 d9 s7 hq cj")
        playUntil { s.cfg.active == s.user_l }
        tap("s7")
        assertTrue(getActivated(s.user.transferButton))
        clickButton(s.user.transferButton)
        // s7 joins the two sevens as a third attacker, and Ivan, foes[0], now defends.
        assertEquals(str2cards("h7", "c7", "s7"), s.cfg.field.map { it.first })
        assertEquals(s.foes[0], getDefender(s.cfg))
        assertEquals(3, s.field.pairs.size)
    }

    @Test
    fun `a trump of the attack's face is shown and the defence passes on`() {
        val s = defending("hj c9 d9 d7 hq cj")
        playUntil { s.cfg.active == s.user_l }
        tap("d7")
        assertTrue(getActivated(s.user.flashButton))
        clickButton(s.user.flashButton)
        assertEquals(s.foes[0], getDefender(s.cfg))
        // Showing the trump keeps d7 in hand and adds nothing to the field.
        assertTrue(s.user_l.hand.contains(str2card("d7")))
        assertEquals(2, s.cfg.field.size)
    }

    @Test
    fun `a beaten field stays in view until the bita button sends it to the pile`() {
        val s = attacking()
        val deck = s.deck.cards.map { it.card }
        tap("h7")
        tap("c7")
        clickButton(s.user.throwButton)
        playUntil { s.user.bitaButton.isVisible }
        // The logic has already moved 2 pairs, 4 cards, to the pile, while the screen still shows
        // them on the field with the deck and hand unrefilled.
        assertEquals(4, s.cfg.pile.size)
        assertEquals(deck, s.deck.cards.map { it.card })
        assertEquals(2, s.field.pairs.size)
        assertEquals(0, s.pile.cards.size)
        assertEquals(4, s.user.cards.size)
        clickButton(s.user.bitaButton)
        assertEquals(4, s.pile.cards.size)
        assertEquals(0, s.field.pairs.size)
        // The deferred sync deals the user back up to 6 and moves the field into the pile.
        assertEquals(6, s.user.cards.size)
        assertEquals(s.cfg.deck.size, s.deck.cards.size)
        // Dealt cards lie under their right neighbours.
        play(1f)
        // Once the animations end, the x positions are already in sorted order.
        assertEquals(s.user.cards.map { it.x }.sorted(), s.user.cards.map { it.x })
    }

    @Test
    fun `opponents transfer and take with the flag raised, and the pieces follow`() {
        val s = attacking()
        tap("ha")
        clickButton(s.user.throwButton)
        // Ivan passes the ace on with both of his, and Igor, who cannot beat them, takes.
        playUntil { s.cfg.phase == Phase.Surrender && s.cfg.active == s.user_l }
        assertEquals(s.foes[1], getDefender(s.cfg))
        assertEquals(3, s.field.pairs.size)
        assertTrue(s.foehands[1].flag.color.a > 0f)
        clickButton(s.user.passButton)
        playUntil { s.cfg.phase == Phase.Attack }
        // Igor's 6 cards plus the 3 aces make 9.
        assertEquals(9, s.foes[1].hand.size)
        s.foes.forEachIndexed { i, p -> assertEquals(p.hand.size, s.foehands[i].cards.size) }
        assertTrue(s.foehands[1].cards.all { it.parent == s.foehands[1] })
        // The count label ends with a space after the number.
        assertEquals("${s.cfg.deck.size} ", s.deck.count.text.toString())
        // Ilya attacks the user next: the shield shows.
        assertEquals(s.user_l, getDefender(s.cfg))
        play(1f)
        assertTrue(s.user.shield.color.a > 0f)
        assertEquals(0f, s.user.sword.color.a)
    }

    @Test
    fun `the loser is named at the end and a new game is dealt`() {
        val s = attacking()
        // The user's moves come from a Greedy strategy fed straight into step, bypassing the
        // buttons; a visible bita button is clicked so that deferred syncs run.
        val me = Greedy(s.user_l)
        playUntil {
            if (s.user.bitaButton.isVisible) clickButton(s.user.bitaButton)
            else if (s.cfg.active == s.user_l && s.cfg.phase != Phase.End)
                s.step(if (s.cfg.phase == Phase.Defence) me.defend(s.cfg) else me.attack(s.cfg))
            s.cfg.phase == Phase.End
        }
        // This compares with the name undeclined, which holds only where declineName returns it
        // unchanged, as it does for English in UtilTest.
        assertEquals(s.texts.format("durak", s.cfg.durak!!.name), s.statusText)
        playUntil { s.cfg.phase != Phase.End }
        // The next game's deal leaves 12 cards in the deck again.
        assertEquals(12, s.deck.cards.size)
        assertEquals(listOf(6, 6, 6, 6), s.hands.values.map { it.cards.size })
    }
}
