/*
 * Advances a card game one event at a time. step works on a copy of the configuration and returns
 * it with the phase, the active player and the cards updated. Start deals and picks the trump,
 * then Attack and Defend alternate over the field. Flash and Transfer rotate the player list
 * before naming the defender again. Turn order lives entirely in the order of cfg.players, with
 * the active attacker taken from its end. Any event in the wrong phase, or one that fails its
 * checks, is printed and leaves the result in Phase.Invalid.
 */
package fenriria.logic

import kotlin.math.max
import kotlin.math.min

/**
 * Rejected events still return a configuration, so callers detect them by Phase.Invalid rather
 * than by an exception.
 */
fun step(configuration: Conf, event: Event): Conf {
    // shallow copy of the configuration
    val cfg = configuration.copy()
    cfg.lastEvent = event

    if (event is Start) {
        when (cfg.phase) {
            Phase.Beginning -> {}
            // A finished game is shuffled back into the deck before dealing again, and durak is
            // kept so the previous loser decides who starts below.
            Phase.End -> cfg.reset()
            else -> {
                cfg.phase = Phase.Invalid
                return cfg
            }
        }

        val totalCards = cfg.players.size * Cxt.handCards
        // Cards are dealt one at a time to players[0] with a rotation after each, so they go
        // round-robin. The deck.size - 1 bound keeps one card for the trump: with 3 players and
        // Cxt.handCards of 6, 18 cards are dealt if the deck holds at least 19.
        for (i in 1..min(cfg.deck.size - 1, totalCards)) {
            cfg.players[0].hand.add(pop(cfg.deck))
            rotate(cfg.players)
        }

        val trumpCard = pop(cfg.deck)
        val trump = trumpCard.suit
        Cxt.trump = trump
        cfg.trump = trump
        addTrump(cfg.deck, trumpCard)

        // Without a previous loser still in play, the holder of the lowest trump is rotated to the
        // end of the list and so becomes the first active player. If nobody holds a trump, the
        // dealt order stays.
        if (cfg.durak == null || !cfg.players.contains(cfg.durak)) {
            val lowestTrumpHolder = getPlayerWithLowestTrump(cfg.players, trump)
            if (lowestTrumpHolder != null) {
                while (cfg.players[cfg.players.size - 1] != lowestTrumpHolder) {
                    rotate(cfg.players)
                }
            }
        } else {
            // Otherwise the previous loser goes to the front, so the player just before them in
            // the order acts first.
            while (cfg.players[0] != cfg.durak) {
                rotate(cfg.players)
            }
        }

        cfg.active = cfg.players.last()
        cfg.phase = Phase.Attack
    } else if (event is Attack) {
        if (cfg.phase != Phase.Attack && cfg.phase != Phase.Surrender) {
            println("Error: Incorrect phase for Attack")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else if (cfg.field.isEmpty() && event.cards.isEmpty()) {
            println("Error: Must throw cards for initial attack")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else if (!canAttack(event.cards, cfg)
            || getDefender(cfg) == event.attacker
            || cfg.active != event.attacker
            || !event.attacker.hand.containsAll(event.cards)) {
            println("Error: Invalid for Attack")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else {
            // Only the first accepted attack of a round is remembered; deal clears it again.
            if (cfg.principalAttacker == null) {
                cfg.principalAttacker = event.attacker
            }
            event.attacker.hand.removeAll(event.cards)
            event.cards.forEach { cfg.field.add(Pair(it, null)) }
            cfg.dismissPlayers()
            if (cfg.isFinished()) {
                cfg.durak = getDefender(cfg)
                cfg.phase = Phase.End
            } else if (cfg.attackNumber >= cfg.players.size - 1) {
                if (getUnbeaten(cfg.field).isEmpty()) {
                    // successful defense
                    cfg.discard()
                    cfg.deal()
                    cfg.dismissPlayers()
                    if (cfg.isFinished()) {
                        cfg.durak = getDefender(cfg)
                        cfg.phase = Phase.End
                    } else {
                        // One rotation starts the next round, and the new first attacker is taken
                        // from the end.
                        rotate(cfg.players)
                        cfg.active = cfg.players.last()
                        cfg.phase = Phase.Attack
                    }
                } else {
                    if (cfg.phase == Phase.Surrender) {
                        // successful surrender
                        getDefender(cfg).hand.addAll(getAllCards(cfg.field))
                        cfg.field.clear()
                        cfg.deal()
                        cfg.dismissPlayers()
                        if (cfg.isFinished()) {
                            cfg.durak = getDefender(cfg)
                            cfg.phase = Phase.End
                        } else {
                            // This branch rotates twice, against once after a beaten defence, so
                            // the player who picked up is passed over by one extra step.
                            rotate(cfg.players)
                            rotate(cfg.players)
                            cfg.active = cfg.players.last()
                            cfg.phase = Phase.Attack
                        }
                    } else if (cfg.phase == Phase.Attack) {
                        // every attacker has had a turn, so the defender has to respond
                        cfg.active = getDefender(cfg)
                        cfg.phase = Phase.Defence
                        // Resetting to 1 makes the cycle that follows this defence restart from
                        // getAttacker(cfg, 1).
                        cfg.attackNumber = 1
                    }
                }
            } else {
                cfg.active = getAttacker(cfg, cfg.attackNumber)
                cfg.attackNumber++
            }
        }
    } else if (event is Defend) {
        if (cfg.phase != Phase.Defence) {
            println("Error: Incorrect phase for Defend")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else if (!canDefend(event.pairs, cfg)
            || cfg.active != event.defender
            || getDefender(cfg) != event.defender
            || !event.defender.hand.containsAll(getDefenderCards(event.pairs))) {
            println("Error: Invalid for Defend")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else if (event.pairs.size == 0) {
            // surrender
            cfg.active = getAttacker(cfg, 0)
            cfg.phase = Phase.Surrender
        } else {
            // This is counted before the field changes, so it can be compared with how many
            // attacks this answer covers.
            val unbeatenCount = getUnbeaten(cfg.field).size
            event.defender.hand.removeAll(getDefenderCards(event.pairs))
            for ((a, d) in event.pairs) {
                // Each attacking card is found by equality with its unbeaten Pair(a, null) and
                // replaced in place.
                val i = cfg.field.indexOf(Pair(a, null))
                cfg.field[i] = Pair(a, d)
            }
            // The defence counts as complete only if every open attack was covered and no more can
            // come. That means the field holds Cxt.fieldPairs pairs or the defender's hand is
            // empty; otherwise attacking resumes.
            if (event.pairs.size == unbeatenCount
                && (cfg.field.size == Cxt.fieldPairs
                        || event.defender.hand.isEmpty())) {
                cfg.discard()
                cfg.deal()
                cfg.dismissPlayers()
                rotate(cfg.players)
                if (cfg.isFinished()) {
                    cfg.durak = getDefender(cfg)
                    cfg.phase = Phase.End
                } else {
                    cfg.active = cfg.players.last()
                    cfg.phase = Phase.Attack
                }
            } else {
                cfg.active = getAttacker(cfg, 0)
                cfg.phase = Phase.Attack
            }
        }
    } else if (event is Flash) {
        if (cfg.phase != Phase.Defence) {
            println("Error: Incorrect phase for Flash")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else if (!canFlash(event.witness, cfg)
            || getDefender(cfg) != event.defender
            || cfg.active != event.defender
            || !event.defender.hand.contains(event.witness)) {
            println("Error: Invalid for Flash")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else {
            // No cards move here: the witness is only shown, and after one rotation the active
            // player is whoever getDefender now returns.
            rotate(cfg.players)
            cfg.active = getDefender(cfg)
            cfg.phase = Phase.Defence
        }
    } else if (event is Transfer) {
        if (cfg.phase != Phase.Defence) {
            println("Error: Incorrect phase for Transfer")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else if (!canTransfer(event.witnesses, cfg)
            || getDefender(cfg) != event.defender
            || cfg.active != event.defender
            || !event.defender.hand.containsAll(event.witnesses)) {
            println("Error: Invalid for Transfer")
            println(cfg)
            cfg.phase = Phase.Invalid
        } else {
            // The witnesses join the field as unbeaten attacks, and the whole field passes to
            // whoever getDefender returns after one rotation.
            event.defender.hand.removeAll(event.witnesses)
            event.witnesses.forEach { cfg.field.add(Pair(it, null)) }
            rotate(cfg.players)
            cfg.active = getDefender(cfg)
            cfg.phase = Phase.Defence
            cfg.dismissPlayers()
            if (cfg.isFinished()) {
                cfg.durak = cfg.active
                cfg.phase = Phase.End
            }
        }
    } else {
        // Any other Event subtype is rejected like an invalid move.
        cfg.phase = Phase.Invalid
    }

    return cfg
}

/**
 * Cards from the pile, the field and every hand return to the deck, and dismissed players rejoin.
 * durak is left set for the next Start.
 */
fun Conf.reset() {
    attackNumber = 1
    principalAttacker = null
    deck.addAll(pile)
    deck.addAll(getAllCards(field))
    for (p in players) {
        deck.addAll(p.hand)
        p.hand.clear()
    }
    shuffle(deck)
    pile.clear()
    field.clear()
    players.addAll(inactivePlayers)
    inactivePlayers.clear()
    Cxt.trump = null
    trump = null
    phase = Phase.Beginning
    round = 1
}

/**
 * Every card on the field moves to the pile, beaten or not.
 */
fun Conf.discard() {
    pile.addAll(getAllCards(field))
    field.clear()
}

/**
 * Attackers are topped up in getAttacker order and the defender last. With a hand of 4,
 * Cxt.handCards of 6 and one card left, min(1, max(0, 2)) pops one. max(0, ...) covers hands
 * already above the limit after a pickup.
 */
fun Conf.deal() {
    round++
    attackNumber = 1
    for (n in 0..(players.lastIndex - 1)) {
        val player = getAttacker(this, n)
        player.hand.addAll(pop(deck, min(deck.size, max(0, Cxt.handCards - player.hand.size))))
    }
    getDefender(this).hand.addAll(pop(deck, min(deck.size, max(0, Cxt.handCards - getDefender(this).hand.size))))
    principalAttacker = null
}

/**
 * Players leave only once the deck is empty, since until then deal can refill an empty hand;
 * inactivePlayers holds them for reset.
 */
fun Conf.dismissPlayers() {
    if (deck.isEmpty()) {
        players.forEach { if (it.hand.size == 0) inactivePlayers.add(it) }
        players.removeAll(inactivePlayers)
    }
}

/**
 * No cards left to draw and every attacker empty-handed means only the defender can still hold
 * cards, which step then records as durak.
 */
fun Conf.isFinished(): Boolean {
    return deck.size == 0 && getAttackers(this).all { it.hand.size == 0 }
}
