/*
 * Runs one game of durak on screen. The screen keeps a single logic configuration, cfg, and moves
 * it forward through the logic step function for each event. After each step, sync rebuilds the
 * deck, pile, field and four hands from cfg. Then turn decides what happens next: the user gets
 * buttons, an opponent's strategy is scheduled after a delay, or a finished game names the loser
 * and schedules a new deal. When a step sends cards to the pile while the user still plays, the
 * refresh is split: the beaten cards stay shown, and the rest waits in nextAction until
 * runNextAction runs it.
 */
package fenriria

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.ScreenUtils
import com.badlogic.gdx.utils.viewport.FitViewport
import fenriria.logic.Cards
import fenriria.logic.Conf
import fenriria.logic.Cxt
import fenriria.logic.Defend
import fenriria.logic.Event
import fenriria.logic.Greedy2
import fenriria.logic.Pairs
import fenriria.logic.Phase
import fenriria.logic.Player
import fenriria.logic.Start
import fenriria.logic.getDefender
import fenriria.logic.initialConf
import fenriria.logic.isSurrender
import fenriria.logic.makeDeck36
import fenriria.logic.shuffle
import fenriria.logic.step
import fenriria.logic.toCards

/**
 * The game screen: the user against three opponents, each piece on the stage following cfg.
 */
class MainScreen(val game: FenriRia) : ScreenAdapter() {
    val atlas = game.atlas
    val skin = game.skin
    val texts = game.texts
    /**
     * All positions below are in this 1280 by 960 virtual space, which the viewport scales to the
     * window.
     */
    val viewport = FitViewport(1280f, 960f, game.camera)
    val stage = Stage(viewport, game.batch)
    // On iOS the free version shows a banner, and the buttons move up by its height.
    val iOSFree = Gdx.app.type == Application.ApplicationType.iOS && !game.premium
    val iOSFreeOff = 100f
    /**
     * Seconds an opponent waits before its move; before a new deal the screen waits three times as
     * long, 2.4 s.
     */
    val pause = 0.8f
    /**
     * Animation time handed to the layout of the pile, field and hands; the deck lays out without
     * it.
     */
    val dur = 0.3f

    val status = Label("", skin)
    var statusText = ""
        set(t) {
            field = t
            status.setText(t)
        }

    val user_l = Player(texts.get("you"))
    val foes = listOf("Ivan", "Igor", "Ilya").map { Player(it) }
    /**
     * One Greedy2 per opponent, keyed by the Player object itself. turn looks the active player up
     * here, so any active player who is not the user must be one of foes.
     */
    val strategies = foes.associateWith { Greedy2(it) }
    var cfg: Conf

    /**
     * Kotlin runs initializers in textual order, so this block must stay above deck, which reads
     * cfg.deck.
     */
    init {
        stage.addActor(Image(game.assetManager.get("bg.png", Texture::class.java)).also { it.setSize(1280f, 960f) })
        Cxt.transfer = true
        Cxt.flash = true
        cfg = initialConf(makeDeck36().also { shuffle(it) }, listOf(user_l) + foes)
    }

    /**
     * cards below is keyed from this deck's screen cards, so every logic card that sync later
     * looks up with getValue must already be in cfg.deck here.
     */
    val deck = Deck(this, cfg.deck)
    val pile = Pile()
    val field = Field(this)
    val user = Userhand(this)
    val foehands = foes.map { Foehand(this) }
    /**
     * The user comes first; the foes are zipped with foehands in the same order, so each foe gets
     * its own hand.
     */
    val hands: Map<Player, Hand> = mapOf(user_l to user) + foes.zip(foehands)
    // Every screen card, by the logic card it shows.
    val cards = deck.cards.associateBy { it.card }
    // What a step held back until the bita button is clicked.
    var nextAction: (() -> Unit)? = null

    init {
        deck._x = 30f
        deck._y = 430f
        pile._x = 1280f - 30f - cardWidth * fieldScale
        pile._y = 480f
        field._x = 230f
        field._y = 420f
        user._x = 320f
        user._y = -130f
        foehands.forEachIndexed { i, f ->
            f._x = 320f * (i + 1) - f.max_w / 2
            f._y = 740f
        }
        status.setBounds(0f, 640f, 1280f, 40f)
        status.setAlignment(Align.center)
        // Later actors draw over earlier ones, so the hands and the status line lie above the
        // deck, pile and field.
        listOf(deck, pile, field, *foehands.toTypedArray(), user, status).forEach { stage.addActor(it) }
        step(Start())
    }

    fun step(event: Event) {
        // Pile size before the step: anything past it afterwards went to the pile in this step.
        // Beating h7 and c7, for example, takes it from 0 to 4.
        val piled = cfg.pile.size
        cfg = step(cfg, event)
        if (event is Start) {
            deck.ghost = Card(cfg.deck.first(), this)
            // Cards dimmed in the last game come back untinted.
            cards.values.forEach { it.active = true }
        }
        // Only a surrender that the rules accepted is shown; a refused move leaves the phase
        // Invalid.
        if (event is Defend && event.isSurrender && cfg.phase == Phase.Surrender) hands.getValue(event.defender).surrender()
        // Once the user is out of cfg.players, the screen no longer waits and syncs at once.
        if (cfg.pile.size > piled && cfg.players.contains(user_l)) {
            // A beaten field stays in view until the user has looked at it.
            sync(cfg.pile.subList(piled, cfg.pile.size).toCards())
            user.setTakeLookBeforeBitaUI()
            nextAction = { sync(null); turn() }
        } else {
            sync(null)
            turn()
        }
    }

    /**
     * Clearing before invoking lets the action, which steps the game, set a fresh nextAction
     * without it being wiped, and keeps a second call from running the action again.
     */
    fun runNextAction() {
        val action = nextAction
        nextAction = null
        action?.invoke()
    }

    /**
     * Moves every card to the piece that holds its logic card. While held is given, those cards
     * stay on the field as beaten pairs and the cards dealt after them stay in the deck.
     */
    private fun sync(held: Cards?) {
        // Example: held [h7, d9, c7, c9] gives the pairs (h7, d9) and (c7, c9).
        val shown = if (held == null) cfg.field else Pairs().also { ps -> held.chunked(2).forEach { ps.add(Pair(it[0], it[1])) } }
        for ((p, hand) in hands) {
            hand.cards.filter { !p.hand.contains(it.card) }.forEach { hand.remove(it) }
            // While held, deck.cards is not rebuilt, so a card just dealt is still found there and
            // stays out of the hand.
            for (c in p.hand) if (hand.find(c) == null && (held == null || deck.findCard(c) == null)) hand.add(cards.getValue(c))
            hand.markAsDefender(p == getDefender(cfg))
        }
        // Children follow x, so a card further right draws on top.
        user.reorder()
        // While held, the deck keeps its cards in its own order, the trump first.
        if (held == null) {
            deck.cards.clear()
            cfg.deck.forEach { deck.add(cards.getValue(it)) }
        }
        pile.cards.clear()
        // Held cards are shown on the field, so the pile leaves them out until the full sync.
        cfg.pile.filter { held == null || !held.contains(it) }.forEach { pile.add(cards.getValue(it)) }
        field.clearCards()
        for ((a, d) in shown) {
            field.addAttacker(cards.getValue(a))
            if (d != null) field.addDefender(a, cards.getValue(d))
        }
        field.isDefend = cfg.phase == Phase.Defence
        user.cards.forEach { it._visible = true }

        deck.layout()
        pile.layout(dur)
        field.layout(dur)
        hands.values.forEach { it.layout(dur) }

        user.clearPhaseIndicator()
        if (cfg.phase != Phase.End && cfg.players.contains(user_l)) {
            val defender = getDefender(cfg)
            // The cast holds because hands maps every player except the user to a Foehand.
            if (defender == user_l) user.setDefendPhase() else user.setAttackPhase(hands.getValue(defender) as Foehand)
        }
    }

    private fun turn() {
        val active = cfg.active
        if (cfg.phase == Phase.End) {
            // At End the logic must have set durak, or !! throws.
            statusText = texts.format("durak", declineName(texts.locale, cfg.durak!!.name))
            // After 2.4 s, a new Start deals the next game.
            stage.addAction(Actions.delay(3 * pause, rn { step(Start()) }))
        } else if (active == user_l) {
            user.active = true
            if (cfg.phase == Phase.Defence) user.setDefenceUI() else user.setAttackUI()
        } else {
            val strategy = strategies.getValue(active!!)
            stage.addAction(Actions.delay(pause, rn {
                // The phase is read when the delay ends, not when the action was scheduled.
                step(if (cfg.phase == Phase.Defence) strategy.defend(cfg) else strategy.attack(cfg))
            }))
        }
    }

    override fun show() {
        Gdx.input.inputProcessor = stage
    }

    override fun resize(width: Int, height: Int) {
        viewport.update(width, height, true)
    }

    override fun render(delta: Float) {
        ScreenUtils.clear(0f, 0f, 0f, 1f)
        // act runs the delayed actions that turn schedules, so opponents move and new games start
        // only while render is called.
        stage.act(delta)
        stage.draw()
    }

    override fun dispose() {
        stage.dispose()
    }
}
