/*
 * Lays out, animates, draws and hit-tests the cards on the table: each attacker is paired with an
 * optional defender, and translucent ghost copies of defending cards can be dragged onto attackers
 * before a defence is committed. Layout methods queue scene2d move, scale and alpha actions, and
 * act and draw iterate all three card lists here. A ghost stays in ghosts until it is removed,
 * then stays in deadGhosts until its fade ends. The drag listener built in addGhost ties things
 * together: it uses collide, deactivateUndefendable and computeDraggable, and it updates ghosts
 * and the user's logical pairs.
 */
package fenriria

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.utils.DragListener
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.SnapshotArray
import fenriria.logic.Card as LogicCard
import fenriria.logic.beats
import fenriria.logic.getAttackerCards
import fenriria.logic.getUnbeaten
import fenriria.logic.removeByDefender

class Field(val game: MainScreen) : Actor() {
    /**
     * Each entry is an attacker with its defender, or with null while it is undefended; the
     * entry's index picks its slot in positions.
     */
    val pairs = SnapshotArray<Pair<Card, Card?>>(false, 6, Pair::class.java as Class<out Pair<Card, Card?>>?)
    /**
     * Tentative defences, each pairing an attacker view card with a tinted copy of the defending
     * card.
     */
    val ghosts = SnapshotArray<Pair<Card, Card>>(false, 6, Pair::class.java as Class<out Pair<Card, Card>>?)
    /**
     * Ghosts already taken out of ghosts but still fading out; each one is still acted and drawn
     * until its delayed removal runs.
     */
    val deadGhosts = SnapshotArray<Card>(false, 6, Card::class.java)
    /**
     * Slot order from the center outwards: pair 0 goes to slot 2, pair 1 to slot 3, pair 2 to slot
     * 1, pair 3 to slot 4, pair 4 to slot 0 and pair 5 to slot 5.
     */
    val positionIndices = listOf(2, 3, 1, 4, 0, 5)
    /**
     * X offsets from _x for each pair index, filled in by init.
     */
    val positions = FloatArray(6)

    /**
     * Field origin used by layout: attackers sit at _y and their defenders o lower.
     */
    var _x = 0f
    var _y = 0f
    val w = 820f
    /**
     * Vertical drop of a defender or a ghost below its attacker.
     */
    val o = 60f
    val s = fieldScale
    val c_w = cardWidth * s

    init {
        // Spread the six slots evenly over the field width, filling from the center outwards
        val d0 = w / 6
        // How much wider one scaled card is than a sixth of the field; d1 takes a sixth of that
        // off the step to tighten spacing. For example, a card 160 wide gives d0 ≈ 136.7, overhang
        // ≈ 23.3 and d1 ≈ 132.8, so the rightmost slot starts at about 664.
        val overhang = c_w - d0
        val d1 = d0 - overhang / 6
        for ((j, i) in positionIndices.withIndex()) {
            positions[j] = i * d1
        }
    }

    /**
     * Among undefended attackers whose bounds overlap the dragged card, returns the one with the
     * smallest dst between centers; defended pairs are skipped, and no overlap gives null.
     */
    fun collide(card: Card): Card? {
        val boundRect = card.bounds
        var collided: Card? = null
        var minDst = 999999.0
        pairs.forEach { (c1, c2) ->
            if (c2 == null && boundRect.overlaps(c1.bounds)) {
                val d = dst(card._centerX, card._centerY, c1._centerX, c1._centerY)
                if (d < minDst) {
                    collided = c1
                    minDst = d
                }
            }
        }
        return collided
    }

    /**
     * Builds a fresh array on every read, listing each attacker followed by its defender, pair by
     * pair.
     */
    val allCards: Array<Card>
        get() {
            val result = Array<Card>()
            pairs.forEach { (c1, c2) ->
                result.add(c1)
                c2?.let { result.add(it) }
            }
            return result
        }

    /**
     * Drops the pairs only; ghosts and dead ghosts stay.
     */
    fun clearCards() {
        pairs.clear()
    }

    fun addAttacker(attacker: Card) {
        pairs.add(Pair(attacker, null))
    }

    /**
     * Removes the undefended entry by equality and appends the defended one, so the pair moves to
     * the end of the list and takes a new slot on the next layout.
     */
    fun addDefender(attacker: Card, defender: Card) {
        pairs.removeValue(Pair(attacker, null), false)
        pairs.add(Pair(attacker, defender))
    }

    /**
     * Unlike the other overload, this replaces the entry in place and keeps its index and slot;
     * the attacker must already be on the field without a defender.
     */
    fun addDefender(attacker: LogicCard, defender: Card) {
        val a = findCard(attacker)!!
        pairs[pairs.indexOf(Pair(a, null), false)] = Pair(a, defender)
    }

    /**
     * Matches by logical card, checking attackers and defenders alike, and returns the first view
     * card found.
     */
    fun findCard(card: LogicCard): Card? {
        pairs.forEach { (c1, c2) ->
            if (c1.card == card) return c1
            if (c2 != null && c2.card == card) return c2
        }
        return null
    }

    /**
     * Defended pairs always go inactive. An undefended attacker stays active only when beats(card,
     * attacker) holds and it has no ghost yet, or when it is except, the dragged ghost's own
     * partner.
     */
    fun deactivateUndefendable(card: LogicCard, except: Card? = null) {
        pairs.forEach { (c1, c2) ->
            if (c2 != null) {
                c1.active = false
                c2.active = false
                return@forEach
            }
            if (beats(card, c1.card) && (!hasGhost(c1.card) || c1 == except)) {
                c1.active = true
            } else {
                c1.active = false
            }
        }
    }

    /**
     * Undoes deactivateUndefendable for every card in pairs; ghosts are not touched.
     */
    fun reactivate() {
        allCards.forEach { it.active = true }
    }

    fun computeDraggable() {
        // Unbeaten field cards for which the user has not already placed a logical defence.
        val remainingUnbeaten = getUnbeaten(game.cfg.field).filter { !getAttackerCards(game.user.pairs).contains(it) }

        // A ghost is draggable only when beats holds for it against at least one of those cards;
        // dragStart reads this flag.
        ghosts.forEach { (_, g) ->
            var possibilities = 0
            remainingUnbeaten.forEach { card ->
                if (beats(g.card, card)) ++possibilities
            }
            g.dragVisible = possibilities > 0
        }
    }

    /**
     * The attacker must be on the field. The ghost starts fully transparent at the defender's
     * place and scale, and layoutGhosts fades it in below the attacker.
     */
    fun addGhost(attacker: LogicCard, defender: Card) {
        val a = findCard(attacker)!!
        val card = Card(defender.card, game).also {
            it.setColor(0.7f, 0.9f, 1f, 0f)
            it.setScale(defender.scaleX, defender.scaleY)
            it.setPosition(defender.x, defender.y)
        }
        val pair = Pair(a, card)
        ghosts.add(pair)
        computeDraggable()
        layoutGhosts()

        val dragListener = object : DragListener() {
            // Start position and offset from pointer to card origin in stage coordinates, so the
            // card keeps its grab point while following the pointer.
            var x_s = 0f
            var y_s = 0f
            var x_d = 0f
            var y_d = 0f
            // Per-drag state: whether this drag is ignored, the attacker under the card, whether a
            // drop would be accepted, and the ghost's attacker at drag start.
            var dragCancelled = false
            var collided: Card? = null
            var accepted = false
            var partner: Card? = null

            override fun dragStart(event: InputEvent?, x0: Float, y0: Float, pointer: Int) {
                dragCancelled = false
                // Only one ghost drag may run at a time, and a ghost that beats no remaining card
                // cannot be dragged.
                if (dragged == 1) dragCancelled = true
                if (!card.dragVisible) dragCancelled = true
                if (!dragCancelled) {
                    card.dragging = true
                    ++dragged
                    val p = findGhost(card)!!
                    // Removing and re-adding moves the pair to the end of ghosts, so it is drawn
                    // last, above the other ghosts.
                    removeGhostSilent(card)
                    ghosts.add(p)
                    partner = p.first

                    // Passing partner keeps the ghost's own attacker available as a target even
                    // though it already has a ghost.
                    deactivateUndefendable(card.card, partner)

                    val x = event!!.stageX
                    val y = event.stageY
                    x_s = card.x
                    y_s = card.y
                    x_d = x_s - x
                    y_d = y_s - y
                }
            }

            override fun drag(event: InputEvent?, x0: Float, y0: Float, pointer: Int) {
                if (!dragCancelled) {
                    val x = event!!.stageX
                    val y = event.stageY
                    card.setPosition(x_d + x, y_d + y)
                    card.toFront()
                    // Acceptance is recomputed on every move, so only the attacker under the card
                    // at release counts.
                    accepted = false

                    deactivateUndefendable(card.card, partner)
                    val col = collide(card)
                    if (col != null && col.active && beats(card.card, col.card)) {
                        col.clearActions()
                        col.setColor(game.user.green)
                        accepted = true
                    }
                    collided = col
                }
            }

            override fun dragStop(event: InputEvent?, x: Float, y: Float, pointer: Int) {
                if (!dragCancelled) {
                    card.dragging = false
                    --dragged
                    if (accepted) {
                        dragged = 0
                        val collided = collided!!
                        // Moves the logical defence: any user pair holding this defender is
                        // removed before the new pairing is added, and the ghost is re-paired with
                        // the new attacker.
                        removeByDefender(game.user.pairs, card.card)
                        removeGhostSilent(card)
                        game.user.pairs.add(Pair(collided.card, card.card))
                        ghosts.add(Pair(collided, card))
                        computeDraggable()

                        if (getActivated(game.user.flashButton))
                            game.user.deactivateUndefendstackableKeepTransferable(card.card)
                        else game.user.deactivateUndefendstackable()
                    }
                    // After a rejected drop, layoutGhosts sends the ghost back under the partner
                    // it was re-added with; after an accepted one, it goes under its new attacker.
                    reactivate()
                    layoutGhosts()
                }
            }
        }
        // With a zero tap square, dragStart fires on the first pointer movement.
        dragListener.tapSquareSize = 0f
        card.addListener(dragListener)
    }

    /**
     * Animates a retired ghost toward o below the user's matching card, which game.user.find must
     * return, while it takes that card's scale and fades out over 0.2 s.
     */
    fun disappearGhost(g: Card) {
        val dur = 0.2f

        val c = game.user.find(g.card)!!
        g.clearActions()
        g.addAction(Actions.parallel(
                Actions.moveTo(c.x, c.y - o, dur, Interpolation.exp5In),
                Actions.scaleTo(c.scaleX, c.scaleY, dur, Interpolation.exp5In),
                Actions.alpha(0f, dur, Interpolation.exp5In)))
        // Dead ghosts are still drawn and acted until their fade ends, then each leaves the list.
        g.addAction(Actions.delay(dur, rn { deadGhosts.removeValue(g, true) }))
    }

    /**
     * The ghost whose logical card matches moves to deadGhosts, animates away, and draggability is
     * recomputed; a card with no ghost is ignored.
     */
    fun removeGhost(card: Card) {
        val p = findGhost(card)
        if (p != null) {
            ghosts.removeValue(p, true)
            deadGhosts.add(p.second)
            disappearGhost(p.second)
            computeDraggable()
        }
    }

    /**
     * Drops the entry with no animation and no recompute; the drag code relies on this when it
     * re-adds the pair at once.
     */
    fun removeGhostSilent(card: Card) {
        val p = findGhost(card)
        if (p != null) {
            ghosts.removeValue(p, true)
        }
    }

    /**
     * Fades every ghost out while it sinks 10 units; the list empties at once, but deadGhosts
     * keeps the ghosts drawn for 0.2 s.
     */
    fun clearGhosts() {
        val dur = 0.2f
        ghosts.forEach { (_, g) ->
            deadGhosts.add(g)
            g.clearActions()
            g.addAction(Actions.parallel(
                    Actions.moveBy(0f, -10f, dur, Interpolation.exp5In),
                    Actions.alpha(0f, dur, Interpolation.exp5In)))
            g.addAction(Actions.delay(dur, rn { deadGhosts.removeValue(g, true) }))
        }
        ghosts.clear()
    }

    fun findGhostByAttacker(attacker: LogicCard): Pair<Card, Card>? {
        ghosts.forEach { pair ->
            if (pair.first.card == attacker) return pair
        }
        return null
    }

    fun hasGhost(attacker: LogicCard): Boolean {
        return findGhostByAttacker(attacker) != null
    }

    /**
     * Matches by logical card, not by view instance, so any view of the same card finds the ghost.
     */
    fun findGhost(card: Card): Pair<Card, Card>? {
        ghosts.forEach { pair ->
            if (pair.second.card == card.card) return pair
        }
        return null
    }

    /**
     * Moves pair i to slot positions[i] and its defender o lower, both at scale s. clearActions
     * cancels earlier motion, dur 0 snaps on the next act, and skipColor keeps the current tint,
     * such as a green highlight.
     */
    fun layout(dur: Float = 0f, skipColor: Boolean = false) {
        pairs.forEachIndexed { i, (c1, c2) ->
            c1.clearActions()
            if (!skipColor) c1.setColor(1f, 1f, 1f, 1f)
            c1.addAction(Actions.moveTo(_x + positions[i], _y, dur, Interpolation.exp10Out))
            c1.addAction(Actions.scaleTo(s, s, dur, Interpolation.exp10Out))
            c1._visible = true
            if (c2 != null) {
                c2.clearActions()
                if (!skipColor) c2.setColor(1f, 1f, 1f, 1f)
                c2.addAction(Actions.moveTo(_x + positions[i], _y - o, dur, Interpolation.exp10Out))
                c2.addAction(Actions.scaleTo(s, s, dur, Interpolation.exp10Out))
                c2._visible = true
            }
        }
    }

    /**
     * Uses each attacker's current position and scale rather than its layout target, so a ghost
     * goes where its attacker is when this is called.
     */
    fun layoutGhosts(dur: Float = 0.2f) {
        ghosts.forEach { (c1, c2) ->
            c2.clearActions()
            c2.addAction(Actions.moveTo(c1.x, c1.y - o, dur, Interpolation.exp5Out))
            c2.addAction(Actions.scaleTo(c1.scaleX, c1.scaleY, dur, Interpolation.exp5Out))
            c2.addAction(Actions.alpha(0.9f, dur, Interpolation.exp5Out))
            c2._visible = true
        }
    }

    /**
     * Number of ghost drags in progress; dragStart refuses a new drag while this is 1.
     */
    var dragged = 0

    /**
     * In defend mode, all attackers are drawn before all defenders, so no later attacker covers an
     * earlier defender.
     */
    var isDefend = false

    override fun draw(batch: Batch?, parentAlpha: Float) {
        var i = 0
        val last = pairs.size - 1
        if (isDefend) {
            while (i <= last) {
                val (c1, _) = pairs[i]
                c1.draw(batch, parentAlpha)
                ++i
            }
            i = 0
            while (i <= last) {
                val (_, c2) = pairs[i]
                c2?.draw(batch, parentAlpha)
                ++i
            }
        } else {
            while (i <= last) {
                val (c1, c2) = pairs[i]
                c1.draw(batch, parentAlpha)
                c2?.draw(batch, parentAlpha)
                ++i
            }
        }

        i = 0
        // Ghosts are drawn after all pairs and dead ghosts after those, so both stay on top.
        while (i <= ghosts.size - 1) {
            ghosts[i].second.draw(batch, parentAlpha)
            ++i
        }
        i = 0
        while (i <= deadGhosts.size - 1) {
            deadGhosts[i].draw(batch, parentAlpha)
            ++i
        }
    }

    override fun act(delta: Float) {
        // begin and end lock a snapshot, so a list change made during an action, such as a delayed
        // removal from deadGhosts, does not disturb the loop.
        pairs.begin().let { cs ->
            var i = 0
            val last = pairs.size - 1
            while (i <= last) {
                val c = cs[i]
                c.first.act(delta)
                c.second?.act(delta)
                ++i
            }
            pairs.end()
        }
        ghosts.begin().let { gs ->
            var i = 0
            val last = ghosts.size - 1
            while (i <= last) {
                gs[i].second.act(delta)
                ++i
            }
            ghosts.end()
        }
        deadGhosts.begin().let { dgs ->
            var i = 0
            val last = deadGhosts.size - 1
            while (i <= last) {
                dgs[i].act(delta)
                ++i
            }
            deadGhosts.end()
        }
    }

    /**
     * Reused by every hit test instead of allocating a new vector.
     */
    val point = Vector2()

    /**
     * Ghosts are tested first, in list order, after converting the point into each ghost's local
     * space. The first ghost hit takes the input; otherwise the field's own bounds decide.
     */
    override fun hit(x: Float, y: Float, touchable: Boolean): Actor? {
        ghosts.forEach { (_, g) ->
            val localP = g.parentToLocalCoordinates(point.set(x, y))
            val hit = g.hit(localP.x, localP.y, touchable)
            if (hit != null) return hit
        }
        return super.hit(x, y, touchable)
    }
}
