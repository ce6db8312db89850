/*
 * Shows the player's own cards as a row of Card actors, places the action buttons and the sword
 * and shield indicators on the stage, and turns taps and flings on cards into game steps.
 * setAttackUI or setDefenceUI marks which cards may be picked and installs gesture listeners that
 * share a local stacked count, the `pairs` field and the button states. A button handler collects
 * the stacked cards, calls clearUI and then hands an Attack, Defend, Surrender, Flash or Transfer
 * step to game.step, or calls game.runNextAction. The handler must read the selection before
 * clearUI, because clearUI resets every card's stacked flag and replaces `pairs`.
 */
package fenriria

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.SnapshotArray
import fenriria.logic.Attack
import fenriria.logic.Cards
import fenriria.logic.Conf
import fenriria.logic.Cxt
import fenriria.logic.Defend
import fenriria.logic.Flash
import fenriria.logic.Pairs
import fenriria.logic.Phase
import fenriria.logic.Transfer
import fenriria.logic.beats
import fenriria.logic.canFlash
import fenriria.logic.canTransfer
import fenriria.logic.getAttackerCards
import fenriria.logic.getDefender
import fenriria.logic.getDefenderCards
import fenriria.logic.getUnbeaten
import fenriria.logic.removeByDefender
import fenriria.logic.Surrender
import kotlin.math.max
import kotlin.math.min

@Suppress("UNCHECKED_CAST")
class Userhand(val game: MainScreen) : Group(), Hand {
    /**
     * Left and bottom edge of the hand row in world units; layout offsets every card from these.
     */
    var _x = 0f
    var _y = 0f
    /**
     * Width the row of cards is squeezed into; layout spaces cards so the row fits inside it.
     */
    var max_w = 640f
    val field = game.field
    /**
     * Set true when layout starts the card animations; each card's move sequence sets it false
     * when it finishes, so it drops as soon as the first card arrives.
     */
    var inLayout = false
    var defender = false

    val throwButton = TextButton(game.texts.get("attackBtn"), game.skin, "attack")
    val passButton = TextButton(game.texts.get("passBtn"), game.skin, "pass")
    val defendButton = TextButton(game.texts.get("defendBtn"), game.skin, "defend")
    val takeButton = TextButton(game.texts.get("takeBtn"), game.skin, "take")
    val transferButton = TextButton(game.texts.get("transferBtn"), game.skin, "attack")
    val flashButton = TextButton(game.texts.get("flashBtn"), game.skin, "pass")
    val bitaButton = TextButton(game.texts.get("bitaBtn"), game.skin, "bita")

    val white = Color(1f, 1f, 1f, 1f)
    val grey = Color(1f, 1f, 1f, 1f)
    val green = Color(0.8f, 1f, 0.8f, 1f)
    val yellow = Color(1f, 1f, 0.8f, 1f)
    val red = Color(1f, 0.8f, 0.8f, 1f)
    /**
     * Shared animation length in seconds for card moves, tints and indicator fades.
     */
    val dur = .3f

    val shield = Image(game.skin.getRegion("shield"))
    val sword = Image(game.skin.getRegion("sword"))

    /**
     * Casts the Group's children to Cards, which only holds because add is the only way this class
     * adds actors and the buttons and indicators go to the stage instead.
     */
    override val cards: Array<Card>
        get() = children as Array<Card>

    override fun add(card: Card) {
        addActor(card)
    }

    override fun remove(card: Card) {
        // Listeners come off so a card that has left the hand no longer reacts to the tap and
        // fling handlers installed here.
        removeActor(card)
        card.clearListeners()
    }

    override fun find(card: fenriria.logic.Card): Card? {
        // Matches by the logic card inside each actor; returns null when no actor in the hand
        // wraps that card.
        return cards.find { it.card == card }
    }

    override fun markAsDefender(switch: Boolean) {
        this.defender = switch
    }

    /**
     * Sorts the actors by their current x, so the array order follows what is on screen, for
     * example after a card has been dragged to a new spot.
     */
    fun reorder(actors: SnapshotArray<Card>) {
        actors.sort(object : Comparator<Card> {
            override fun compare(a: Card, b: Card): Int = compareValues(a.x, b.x)
        })
    }

    fun reorder() {
        // Sorts the real child array, which also changes the order in which the cards are drawn.
        reorder(cards as SnapshotArray<Card>)
    }

    override fun layout(dur: Float) {
        // Buttons sit on one row 270 units up, raised by game.iOSFreeOff when game.iOSFree is set.
        val yBtn = 270f + (if (game.iOSFree) game.iOSFreeOff else 0f)

        takeButton.setPosition(10f, yBtn)
        defendButton.setPosition(270f , yBtn)
        // Pass, bita and flash share the right-hand slot, while throw and transfer share the slot
        // to its left.
        passButton.setPosition(game.viewport.worldWidth - 260f, yBtn)
        bitaButton.setPosition(game.viewport.worldWidth - 260f, yBtn)
        flashButton.setPosition(game.viewport.worldWidth - 260f, yBtn)
        throwButton.setPosition(game.viewport.worldWidth - 520f, yBtn)
        transferButton.setPosition(game.viewport.worldWidth - 520f, yBtn)

        val cX = game.viewport.worldWidth /2f
        // The indicators are centred on the screen's middle just above the button row; their
        // origins, set in init, are their centres, so scaling and rotation pivot there.
        shield.setPosition(-shield.width/2f+cX-3f, -shield.height/2f+yBtn+30f)
        sword.setPosition(-sword.width/2f+cX, -sword.height/2f+yBtn+40f)
        val cardW = (cardWidth * handScale).toDouble()
        val s = cards.size
        if (s!=0) {
            var a = cards.count { it.selectable }.toDouble()
            var i =s-a
            // d is the even step per card, capped at one full card width: with a card width of 100
            // and max_w 640, ten cards give d = 64 and six cards give 100.
            var d = min(cardW, max_w.toDouble() / s)
            val w= d*s
            // o centres the row: any width left after s steps of d is split evenly on both sides.
            var o = (max_w-w)/2.0
            var di=d
            var da=d
            // Steps for cards that cannot be picked shrink toward min, a fifth of a card, while
            // steps for pickable cards grow toward max, about 91 percent of a card.
            val min = cardW/5
            val max = cardW/1.1
            // Spacing is only uneven when cards overlap and the hand holds both kinds; the sums
            // keep a*da + i*di equal to (a+i)*d, so the row's total width does not change.
            if (d<max && i>0 && a>0) {
                // The last child's step adds no visible width, so an unpickable last card is left
                // out of the count.
                if (!cards.last().selectable) i+=-1
                a= max(1.0, a)
                i= max(1.0, i)
                di=min
                // Example: card width 100, ten cards, four pickable, last one pickable: d = 64, di
                // = 20, da = 64 + 6*44/4 = 130, which is above 90.9, so di = 20 + 4*39.1/6 ≈ 46.1
                // and da = 90.9, giving 4*90.9 + 6*46.1 = 640.
                da+= i*(d-di)/a
                if (da>max) {
                    di+= a*(da-max)/i
                    da=max
                }
            }

            // Sorts a copy so the positions follow the on-screen order without reordering the real
            // children here.
            val orderedChildren = SnapshotArray<Card>(cards)
            reorder(orderedChildren)
            inLayout = true

            var xN = o+_x
            for (c in orderedChildren) {
                // Stacked cards, the ones picked to play, are raised 40 units above the row.
                val oY = if (c.stacked) 40f else 0f
                val dx = if (c.selectable) da else di
                // A card being dragged keeps its place under the finger, but xN still advances so
                // the cards after it leave a gap.
                if (!c.dragging) {
                    c.addAction(Actions.sequence(
                        Actions.moveTo(xN.toFloat(), _y+oY, dur, Interpolation.exp10Out),
                        rn { inLayout = false }
                    ))
                    c.addAction(Actions.scaleTo(handScale, handScale, dur, Interpolation.exp10Out))
                }
                xN+=dx
            }
        }
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
    }

    /**
     * Setting it false also makes every card inactive; setting it true does not reactivate any
     * card.
     */
    var active = false
        set(a) {
            field = a
            if (!field) cards.forEach { it.active = false }
        }
    /**
     * Pairs of (unbeaten field card, hand card chosen to beat it) built up while defending;
     * clearUI replaces it with a new empty Pairs.
     */
    var pairs = Pairs()

    init {
        // Both indicators start fully transparent at 0.8 scale and fade in only when a phase
        // activates them.
        shield.setOrigin(shield.width/2f, shield.height/2f)
        shield.color.a = 0f
        shield.setScale(.8f)
        // Indicators and buttons are added to the stage, not to this Group, so `cards` can keep
        // treating every child as a Card.
        game.stage.addActor(shield)

        sword.setOrigin(sword.width/2f, sword.height/2f)
        sword.color.a = 0f
        sword.setScale(.8f)
        game.stage.addActor(sword)

        val w = 250f
        val h = 70f

        defendButton.isVisible = false
        defendButton.setSize(w, h)
        game.stage.addActor(defendButton)

        bitaButton.isVisible = false
        bitaButton.setSize(w, h)
        game.stage.addActor(bitaButton)

        takeButton.isVisible = false
        takeButton.setSize(w, h)
        game.stage.addActor(takeButton)

        passButton.isVisible = false
        passButton.setSize(w, h)
        game.stage.addActor(passButton)

        throwButton.isVisible = false
        throwButton.setSize(w, h)
        game.stage.addActor(throwButton)

        flashButton.isVisible = false
        flashButton.setSize(w, h)
        game.stage.addActor(flashButton)

        transferButton.isVisible = false
        transferButton.setSize(w, h)
        game.stage.addActor(transferButton)

        initButtonCallbacks()
    }

    fun initButtonCallbacks() {
        // defender
        defendButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // The selection is copied before clearUI, which swaps `pairs` for a new object and
                // leaves this reference with the chosen pairs.
                val ps = pairs
                clearUI()
                game.step(Defend(game.user_l, ps))
            }
        })

        bitaButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                clearUI()
                uncolorField()
                // No step is sent here; the field tint is faded back and the game moves on to its
                // next queued action.
                game.runNextAction()
            }
        })

        takeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                clearUI()
                game.step(Surrender(game.user_l))
            }
        })

        // attacker
        passButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                clearUI()
                // Passing is sent as an attack with no cards.
                game.step(Attack(game.user_l, Cards()))
            }
        })

        throwButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                val cs = Cards()
                // Stacked flags are read before clearUI resets them, in child order.
                for (c in cards) if (c.stacked) cs.add(c.card)
                clearUI()
                game.step(Attack(game.user_l, cs))
            }
        })

        flashButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                enableContRend()
                var flashed: fenriria.logic.Card? = null
                // The last stacked card in child order is used; the `!!` requires at least one
                // stacked card when this runs.
                for (c in cards) if (c.stacked) flashed = c.card
                clearUI()
                // The hand is laid out before the step so the unstacked cards settle back into the
                // row at once.
                layout(dur)
                game.step(Flash(game.user_l, flashed!!))
            }
        })

        transferButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                val cs = Cards()
                for (c in cards) if (c.stacked) cs.add(c.card)
                clearUI()
                game.step(Transfer(game.user_l, cs))
            }
        })
    }

    /**
     * Tints the field green, swaps the attack buttons for the bita button and locks every hand
     * card, so the player can only look at the field before continuing.
     */
    fun setTakeLookBeforeBitaUI() {
        game.statusText = game.texts.format("bita")
        enableContRend()
        colorFieldGreen()
        throwButton.isVisible = false
        passButton.isVisible = false
        bitaButton.isVisible = true
        deactivateAll()
        layout(dur)
        disableContRend()
    }

    fun setAttackUI() {
        val s = cards.size
        // With an empty hand there is nothing to throw, so pass is chosen at once and no card
        // listeners are installed.
        if (s==0) {
            activate(passButton)
            clickButton(passButton)
            return
        }
        enableContRend()
        sword.activate()
        throwButton.isVisible = true
        deactivate(throwButton)
        // Pass only appears once the field holds cards, so the opening attack cannot be passed.
        if (game.cfg.field.isNotEmpty()) {
            passButton.isVisible = true
            activate(passButton)
        }

        // max is how many more cards may be thrown: the smaller of free field slots and the
        // defender's cards left over after covering the unbeaten ones. With 6 slots, 2 used, a
        // defender holding 3 and 2 unbeaten, max = min(4, 1) = 1.
        val max = minOf(
            Cxt.fieldPairs-game.cfg.field.size,
            getDefender(game.cfg).hand.size - getUnbeaten(game.cfg.field).size
        )
        // Shared by every card listener installed below; each call of setAttackUI starts a fresh
        // count at 0 and clears the old listeners.
        var stacked = 0

        if (max==0) {
            deactivateAll()
        } else {
            deactivateUnattackable()
        }

        val noneSelectable = cards.none { it.selectable }
        // Outside the surrender phase, having no playable card means passing automatically; during
        // surrender the UI stays up but the throw button is hidden.
        if (noneSelectable) {
            if (game.cfg.phase!=Phase.Surrender) {
                clickButton(passButton)
                return
            }
            throwButton.isVisible=false
        }

        layout(dur)

        // Outside the attack phase the surrender texts are shown; otherwise the text depends on
        // whether this is the opening attack, with the defender's name declined in the dative or
        // genitive case.
        if (game.cfg.phase != Phase.Attack)
            if (noneSelectable) {
                game.statusText = game.texts.format("surrenderEmpty",
                    declineName(
                        game.texts.locale,
                        getDefender(game.cfg).name
                    )
                )
            } else {
                game.statusText = game.texts.format("surrender", declineName(game.texts.locale, getDefender(game.cfg).name))
            }
        else
            if (game.cfg.field.isNotEmpty()) {
                game.statusText =
                    game.texts.format("attack", declineName(game.texts.locale, getDefender(game.cfg).name, GramCase.Dat))
            } else {
                game.statusText =
                    game.texts.format("attackInitial", declineName(game.texts.locale, getDefender(game.cfg).name, GramCase.Gen))
            }

        disableContRend()

        cards.forEach { card ->
            card.clearListeners()
            card.addListener(object : ActorGestureListener() {
                override fun tap(event: InputEvent?, x: Float, y: Float, count: Int, button: Int) {
                    if (!card.stacked) {
                        // A card is only added while it is pickable, the hand is active and fewer
                        // than max cards are stacked.
                        if (card.selectable && active && stacked!=max) {
                            stacked++
                            card.stacked = true
                            card.hidePlus()

                            if (stacked==1) activate(throwButton)
                            // With an empty field the first card picked limits the rest to cards
                            // of the same face.
                            if (stacked==1 && game.cfg.field.size==0) deactivateUnselectable(card)

                            // At the limit every other card is made inactive; below it the
                            // unstacked cards show their plus mark.
                            if (stacked==max) {
                                enableContRend()
                                for (c in cards) if (c.active && !c.stacked) c.active = false
                                disableContRend()
                            } else {
                                for (c in cards) if (!c.stacked) c.showPlus()
                            }

                            enableContRend()
                            layout(dur)
                            disableContRend()
                        }
                    }
                    else {
                        // Unstacking does not check selectable or active, so a stacked card can
                        // always be taken back.
                        stacked--
                        card.stacked=false
                        card.showPlus()

                        if (stacked==0) {
                            deactivate(throwButton)
                            activate(passButton)
                        }
                        // With an empty field and cards still stacked, the same-face limit from
                        // the first pick is kept; otherwise pickability is worked out again from
                        // the field.
                        if (stacked==0 || game.cfg.field.size!=0) {
                            deactivateUnattackable()
                        }
                        if (stacked==0) for (c in cards) c.hidePlus()

                        enableContRend()
                        layout(dur)
                        disableContRend()
                    }
                }
                override fun fling(event: InputEvent?, velocityX: Float, velocityY: Float, button: Int) {
                    // Only a fling with velocityY of at least 300 on a pickable card counts, and
                    // it is ignored for an unstacked card once max cards are stacked; the card is
                    // stacked and everything stacked is thrown, without changing the counter.
                    if (card.selectable && active && !(velocityY<300 || (stacked==max && !card.stacked))) {
                        card.stacked=true
                        clickButton(throwButton)
                    }
                }
            })
        }
    }

    /**
     * Opens the defence: take is enabled at once, defend stays disabled until a pair exists, and
     * colorDefenderCards decides which cards may be picked and whether flash and transfer are
     * shown.
     */
    fun setDefenceUI() {
        game.statusText =
            game.texts.format("defend")
        enableContRend()
        shield.activate()
        takeButton.isVisible = true
        activate(takeButton)
        defendButton.isVisible = true
        deactivate(defendButton)
        deactivate(transferButton)
        deactivate(flashButton)
        colorDefenderCards()
        layout(dur)
        disableContRend()

        var stacked = 0

        cards.forEach { card ->
            card.clearListeners()
            card.addListener(object : ActorGestureListener() {
                override fun tap(event: InputEvent?, x: Float, y: Float, count: Int, button: Int) {
                    if (card.selectable && active) {
                        if (card.stacked) {
                            stacked--
                            card.stacked = false
                            // Unstacking drops the card's pair and the ghost preview shown on the
                            // field.
                            pairs.removeByDefender(card.card)
                            field.removeGhost(card)
                        } else {
                            stacked++
                            card.stacked = true
                            card.hidePlus()
                        }

                        // With nothing stacked the buttons and card colours go back to their
                        // starting state.
                        if (stacked == 0) {
                            activate(takeButton)
                            deactivate(defendButton)
                            deactivate(flashButton)
                            deactivate(transferButton)
                            colorDefenderCards()
                        } else {
                            val stackedCards = Cards()
                            for (c in cards) if (c.stacked) stackedCards.add(c.card)
                            if (canTransfer(stackedCards, game.cfg))
                                activate(transferButton)
                            else
                                deactivate(transferButton)

                            if (canFlash(stackedCards, game.cfg)) {
                                activate(flashButton)
                                // A single card that can flash is also paired with a field card at
                                // once, so defend becomes available for it.
                                if (pairs.isEmpty()) {
                                    val flashed = cards.first {it.card==stackedCards[0]}
                                    findFieldCard(flashed)?.let {
                                        pairs.add(Pair(it, flashed.card))
                                        field.addGhost(it, flashed)
                                    }
                                }
                            }
                            else deactivate(flashButton)
                            val flashActive = getActivated(flashButton)
                            val transferActive = getActivated(transferButton)

                            // A newly stacked card gets a field partner unless transfer is the
                            // only special move open, and a card that is already paired is not
                            // paired again.
                            if (card.stacked && (flashActive || !transferActive)) {
                                if (!getDefenderCards(pairs).contains(card.card))
                                    findFieldCard(card)?.let {
                                        pairs.add(Pair(it, card.card))
                                        field.addGhost(it, card)
                                    }
                            }

                            // With flash open, cards stay pickable if they can defend or transfer
                            // together with the flashed card; with transfer open, only cards of
                            // the same face stay pickable and all pairs and ghosts are dropped;
                            // otherwise only cards that still beat an unpaired field card stay
                            // pickable.
                            if (flashActive) deactivateUndefendstackableKeepTransferable(stackedCards[0])
                            else if (transferActive) {
                                deactivateUnselectable(card)
                                pairs.clear()
                                field.clearGhosts()
                            }
                            else deactivateUndefendstackable()

                            // Defend is enabled exactly when at least one pair exists.
                            if (pairs.isEmpty()) deactivate(defendButton)
                            else activate(defendButton)

                            for(c in cards) if (c.active && !c.stacked) c.showPlus()
                        }

                        enableContRend()
                        layout(dur)
                        disableContRend()
                    }
                }

                override fun fling(event: InputEvent?, velocityX: Float, velocityY: Float, button: Int) {
                    // A fling tries flash first, then transfer, using the stacked cards plus this
                    // one; failing both it defends with the current pairs, and an unstacked card
                    // is first paired with a field card, and nothing happens if it beats none.
                    if (card.selectable && active && !(velocityY<300)) {
                        val stackedCards = Cards()
                        for (c in cards) if (c.stacked) stackedCards.add(c.card)
                        if (!stackedCards.contains(card.card)) stackedCards.add(card.card)
                        if (canFlash(stackedCards, game.cfg)) {
                            card.stacked=true
                            clickButton(flashButton)
                        } else
                        if (canTransfer(stackedCards, game.cfg)) {
                            card.stacked=true
                            clickButton(transferButton)
                        } else
                        if (card.stacked) {
                            clickButton(defendButton)
                        } else {
                            findFieldCard(card)?.let {
                                card.stacked=true
                                card.hidePlus()
                                pairs.add(Pair(it, card.card))
                                clickButton(defendButton)
                            }
                        }
                    }
                }
            })
        }
    }

    var ambigious = false
    /**
     * Looks through the unbeaten field cards not already paired, in ascending face order, and
     * keeps the last one the card beats, so it picks the highest face it can beat; returns null
     * when it beats none.
     */
    fun findFieldCard(defender: Card): fenriria.logic.Card? {
        ambigious = false
        var possibilities = 0
        var fieldCard: fenriria.logic.Card? = null
        val unbeaten = getUnbeaten(game.cfg.field)
        val attackers = getAttackerCards(pairs)
        val remainingUnbeaten = unbeaten.filter {!attackers.contains(it)}.toMutableList()
        remainingUnbeaten.sortBy { it.face }
        for (c in remainingUnbeaten) if (beats(defender.card, c)) {
            possibilities++
            fieldCard = c
        }
        return fieldCard
    }

    fun clearUI() {

        // Indicators are only faded if they are visible, so hidden ones are not given a needless
        // action.
        if (shield.color.a != 0f) shield.deactivate()
        if (sword.color.a != 0f) sword.deactivate()
        throwButton.isVisible = false
        passButton.isVisible = false
        defendButton.isVisible = false
        takeButton.isVisible = false
        flashButton.isVisible = false
        transferButton.isVisible = false
        bitaButton.isVisible = false
        pairs = Pairs()
        for (card in cards) {
            card.clearListeners()
            card.selectable = false
            card.dragging=false
            card.stacked = false
            card.hidePlus()
        }
        // Setting active false also makes every card inactive through its setter.
        active=false
        field.clearGhosts()

        game.statusText = ""
        enableContRend()
    }

    fun Image.activate() {
        // Running fades are cleared first so an earlier fade cannot finish after this one and
        // override it.
        clearActions()
        addAction(Actions.alpha(1f, dur, Interpolation.exp5Out))
    }

    fun Image.deactivate() {
        clearActions()
        // Deactivating dims to 40 percent rather than hiding; clearPhaseIndicator is what fades to
        // zero.
        addAction(Actions.alpha(.4f, dur))
    }

    fun clearPhaseIndicator() {
        shield.addAction(Actions.alpha(0f, dur, Interpolation.exp5In))
        sword.addAction(Actions.alpha(0f, dur, Interpolation.exp5In))
    }

    fun setAttackPhase(defender: Foehand) {
        sword.deactivate()
        // The sword points toward the defender's hand: its centre's share of the screen width maps
        // to +90 through -90 degrees, so the left edge gives 90, the middle 0 and the right edge
        // -90.
        val x = defender._x+defender.max_w/2f
        val ratio = x/game.viewport.worldWidth
        val amount = 180f
        val rotation = (amount /2f - (amount*ratio))
        sword.addAction(Actions.rotateTo(rotation, dur, Interpolation.exp5Out))
    }

    fun setDefendPhase() {
        shield.deactivate()
    }

    /**
     * A flash is only possible with exactly one card; any other count gives false.
     */
    fun canFlash(cards: Cards, cfg: Conf): Boolean {
        return if (cards.size==1) {
            fenriria.logic.canFlash(cards[0], cfg)
        } else false
    }

    /**
     * Converts the hand actors to their logic cards before asking the game logic.
     */
    fun canTransfer(cards: Array<Card>, cfg: Conf): Boolean {
        val t = Cards()
        for (c in cards) t.add(c.card)
        return fenriria.logic.canTransfer(t, cfg)
    }

    fun colorFieldGreen() {
        enableContRend()
        for (c in game.field.allCards) c.addAction(Actions.color(green, dur, Interpolation.exp5Out))
        disableContRend()
    }

    fun uncolorField() {
        enableContRend()
        // The field returns to white over twice the usual duration.
        for (c in game.field.allCards) c.addAction(Actions.color(white, 2 * dur))
        disableContRend()
    }

    fun reactivateField() {
        enableContRend()
        for (card in game.field.allCards) card.active=true
        disableContRend()
    }

    fun deactivateField() {
        enableContRend()
        for (card in game.field.allCards) card.active=false
        disableContRend()
    }

    /**
     * Beaten pairs are made inactive; an unbeaten field card stays active only if the given card
     * beats it and no ghost is already placed on it.
     */
    fun deactivateUndefendableInField(card: fenriria.logic.Card) {
        enableContRend()
        for (pair in game.field.pairs) {
            val c1 = pair.first
            val c2 = pair.second
            if (c2!=null) {
                c1.active = false
                c2.active = false
            } else
            if (!beats(card, c1.card) || field.hasGhost(c1.card)) c1.active = false
            else c1.active = true
        }
        disableContRend()
    }

    fun deactivateAll() {
        enableContRend()
        for (c in cards) {
            c.selectable=false
            c.active=false
        }
        disableContRend()
    }

    fun deactivateAllExcept(selected: Card) {
        enableContRend()
        for (c in cards) {
            if (c==selected) {
                c.selectable = true
                c.active = true
            } else {
                c.selectable = false
                c.active = false
            }
        }
        disableContRend()
    }

    /**
     * A card stays pickable only if the game logic allows adding it to the current field.
     */
    fun deactivateUnattackable() {
        enableContRend()
        for (c in cards) {
            if (fenriria.logic.isAddable(game.cfg.field, c.card)) {
                c.selectable = true
                c.active = true
            } else {
                c.selectable = false
                c.active = false
            }
        }
        disableContRend()
    }

    /**
     * Leaves only cards of the same face as the selected card pickable, the selected card
     * included.
     */
    fun deactivateUnselectable(selected: Card) {
        enableContRend()
        for (c in cards) {
            if (c.card.face == selected.card.face) {
                c.selectable = true
                c.active = true
            } else {
                c.selectable = false
                c.active = false
            }
        }
        disableContRend()
    }

    fun colorDefenderCards() {
        enableContRend()
        for (c in cards) {
            c.hidePlus()
            // Cards that can flash are tinted yellow and cards that can only transfer are tinted
            // red, and each shows its button. This never hides a button; clearUI does that.
            if (canFlash(c.card, game.cfg)) {
                c.selectable = true
                c.activeMuted = true
                c.addAction(Actions.color(yellow, dur, Interpolation.exp5Out))
                flashButton.isVisible=true
                if (canTransfer(Cards(c.card), game.cfg))
                    transferButton.isVisible=true
            } else if (canTransfer(Cards(c.card), game.cfg)) {
                c.selectable = true
                c.activeMuted = true
                c.addAction(Actions.color(red, dur, Interpolation.exp5Out))
                transferButton.isVisible=true
            } else {
                // Any other card is pickable only if it beats at least one unbeaten field card.
                if (getUnbeaten(game.cfg.field).any { beats(c.card, it) }) {
                    c.selectable = true
                    c.active = true
                } else {
                    c.selectable = false
                    c.active = false
                }
            }
        }
        disableContRend()
    }

    fun deactivateUndefendstackable() {
        enableContRend()
        val attackers = getAttackerCards(pairs)
        val remainingUnbeaten = getUnbeaten(game.cfg.field).filter { !attackers.contains(it) }
        for (c in cards) {
            // Stacked cards stay pickable so they can be taken back; the rest must beat a field
            // card not yet paired.
            if (c.stacked || remainingUnbeaten.any { beats(c.card, it) }) {
                c.selectable = true
                c.active = true
            } else {
                c.selectable = false
                c.active = false
            }
        }
        disableContRend()
    }

    fun deactivateUndefendstackableKeepTransferable(flashed: fenriria.logic.Card) {
        enableContRend()
        val attackers = getAttackerCards(pairs)
        val remainingUnbeaten = getUnbeaten(game.cfg.field).filter { !attackers.contains(it) }
        for (c in cards) {
            // Also keeps any card that could be transferred together with the flashed card.
            if (c.stacked || remainingUnbeaten.any { beats(c.card, it) }
                || fenriria.logic.canTransfer(Cards(flashed, c.card), game.cfg)) {
                c.selectable = true
                c.active = true
            } else {
                c.selectable = false
                c.active = false
            }
        }
        disableContRend()
    }

    fun disableContRend() {
    }

    fun enableContRend() {
    }
}
