/*
 * Helpers for a trick-taking card game with a trump suit: ranking and comparing cards, building
 * and dealing decks, tracking field pairs of an attacking card and an optional defending card,
 * rotating players, and checking whether an attack, defence, flash or transfer is legal.
 * Comparisons read the trump from Cxt, which must be set before ranking cards. The rule checks
 * read a Conf, whose players list keeps the defender at index 0 and the attackers after it.
 */
package fenriria.logic

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Collections

val Pair<Card, Card?>.attacker get() = first
val Pair<Card, Card?>.defender get() = second

/**
 * The face ordinal plus 42 for the trump suit, so a trump ranks above a plain card unless their
 * face ordinals differ by 42 or more.
 */
val Card.value: Int get() = face.ordinal + if (this.suit == Cxt.trump) 42 else 0
operator fun Card.compareTo(other: Card): Int = this.value - other.value
/**
 * A higher card beats only if it is a trump or shares the other card's suit, so a higher plain
 * card of another suit never beats.
 */
infix fun Card.beats(other: Card) = if (this > other) this.suit == Cxt.trump || this.suit == other.suit else false
fun Cards(vararg cards: Card) = Cards().also { it.addAll(cards.asList()) }
fun Cards.copy() = Cards().also { this.forEach(it::add) }
fun List<Card>.toCards() = Cards().also { it.addAll(this) }
fun Cards.sortByValue() { java.util.Collections.sort(this, Comparator<Card> { a, b -> a.compareTo(b) }) }

fun makeDeck52() = Cards().also { t -> Suit.values().forEach { s -> Face.values().forEach { f -> t.add(Card(f, s)) } } }
/**
 * drop(4) skips the first four faces in declaration order, and makeDeck32 skips five.
 */
fun makeDeck36() = Cards().also { t -> Suit.values().forEach { s -> Face.values().drop(4).forEach { f -> t.add(Card(f, s)) } } }
fun makeDeck32() = Cards().also { t -> Suit.values().forEach { s -> Face.values().drop(5).forEach { f -> t.add(Card(f, s)) } } }

fun Cards.shuffle() { java.util.Collections.shuffle(this, Cxt.rnd) }
/**
 * The trump goes to index 0, so it is drawn last, because pop takes from the end.
 */
fun Cards.addTrump(card: Card) = add(0, card)
fun Cards.pop() = removeAt(lastIndex)
/**
 * Returns cards in draw order, last card first; throws if fewer than n remain.
 */
fun Cards.pop(n: Int): List<Card> = Cards().also { for (i in 0 until n) it.add(this.pop()) }

/**
 * Removes only the last pair holding this defender; does nothing if none matches.
 */
fun Pairs.removeByDefender(defender: Card) { withIndex().lastOrNull { it.value.defender == defender }?.let { (i, _) -> removeAt(i) } }
infix fun Pairs.isAddable(card: Card) = isEmpty() || allCards.any { card.face == it.face }
/**
 * On an empty field the cards must all share one face, so two sevens pass but a seven and an eight
 * fail; an empty list also fails there.
 */
fun Pairs.allAddable(cards: List<Card>) = if (isNotEmpty()) cards.all(this::isAddable) else cards.map { it.face }.toSet().size == 1

val Pairs.attackerCards get() = map { it.attacker }.toCards()
val Pairs.defenderCards get() = map { it.defender }.filterNotNull().toCards()
val Pairs.unbeaten get() = filter { it.defender == null }.map { it.attacker }.toCards()
val Pairs.allCards get() = flatMap { listOf(it.attacker, it.defender).filterNotNull() }.toCards()
/**
 * A pair with no defender still counts as valid.
 */
val Pair<Card, Card?>.valid get() = this.second?.beats(this.first) ?: true
val Pairs.valid get() = all { it.valid }

/**
 * Moves the first player to the end; rotateReversed undoes it.
 */
fun MutableList<Player>.rotate() = Collections.rotate(this, -1)
fun MutableList<Player>.rotateReversed() = Collections.rotate(this, 1)

/**
 * The strict comparison keeps the first holder found on ties; returns null when nobody holds a
 * trump.
 */
fun List<Player>.getPlayerWithLowestTrump(trump: Suit): Player? {
    var lowestCard: Card? = null
    var playerWithLowestCard: Player? = null
    for (player in this) {
        for (card in player.hand) {
            if (card.suit != trump) continue
            if (lowestCard == null || lowestCard > card) {
                lowestCard = card
                playerWithLowestCard = player
            }
        }
    }
    return playerWithLowestCard
}

val Attack.isPass get() = cards.isEmpty()
val Defend.isSurrender get() = pairs.isEmpty()

fun Pass(attacker: Player) = Attack(attacker, Cards())
fun Surrender(defender: Player) = Defend(defender, Pairs())

val Conf.defender: Player get() = players[0]
val Conf.attackers: List<Player> get() = players.subList(1, players.size)

/**
 * Index 0 of the players list is the defender and is skipped. Otherwise, from the principal
 * attacker's index the walk wraps to 1. Example: four players, principal at 2, i = 2 gives k = 3,
 * then 4, which wraps to 1.
 */
fun Conf.getAttacker(i: Int): Player {
    if (i >= players.lastIndex) throw Exception("Index too high for attacker")
    return when {
        principalAttacker != defender && principalAttacker in inactivePlayers -> players[i + 1]
        principalAttacker == defender -> players[i + 1]
        i == 0 -> principalAttacker!!
        else -> {
            var last: Int = -1
            for (j in players.indices) if (j > 0 && players[j] == principalAttacker) last = j
            var k = last
            for (j in 0 until i) {
                k++
                if (k == players.size) k = 1
            }
            players[k]
        }
    }
}

fun initialConf(deck: Cards, players: List<Player>): Conf {
    players.forEach { it.hand.clear() }
    // The player list is copied, so later rotations leave the caller's list alone.
    return Conf(deck, Cards(), Pairs(), null, players.toMutableList(), mutableListOf(), null, null, 1, null, Phase.Beginning, null, 1)
}

/**
 * Deep copy by Java serialization; any failure prints the trace and yields null.
 */
fun Conf.frozen(): Conf? =
        try {
            val bos = ByteArrayOutputStream()
            val out = ObjectOutputStream(bos)
            out.writeObject(this)
            out.flush()
            out.close()
            ObjectInputStream(ByteArrayInputStream(bos.toByteArray())).readObject() as Conf
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

/**
 * True while no field card is beaten, including an empty field.
 */
fun isInitialAttack(cfg: Conf) = cfg.field.size == cfg.field.unbeaten.size
fun isInitialDefend(cfg: Conf) = cfg.field.size == cfg.field.unbeaten.size

/**
 * Unbeaten cards after the attack may not exceed the defender's hand: with 3 cards held and 2
 * unbeaten, one more card fits.
 */
fun canAttack(cards: Cards, cfg: Conf) = cards.size + cfg.field.size <= Cxt.fieldPairs
        && cards.size + cfg.field.unbeaten.size <= cfg.defender.hand.size
        && cfg.field.allAddable(cards)
fun canDefend(pairs: Pairs, cfg: Conf) = pairs.size <= cfg.field.unbeaten.size
        && pairs.valid
        && cfg.field.unbeaten.containsAll(pairs.attackerCards)
fun canFlash(card: Card, cfg: Conf) = Cxt.flash
        && isInitialAttack(cfg)
        && cfg.field.isNotEmpty()
        && card.suit == Cxt.trump
        && card.face == cfg.field[0].first.face
        && cfg.field.size <= cfg.players[1].hand.size

fun canTransfer(cards: Cards, cfg: Conf) = canTransferTo(cfg.players[1], cards, cfg)

/**
 * Example: with 2 pairs on the field, adding 1 card needs a hand of at least 3.
 */
fun canTransferTo(player: Player, cards: Cards, cfg: Conf) = Cxt.transfer
        && cards.isNotEmpty()
        && isInitialAttack(cfg)
        && cfg.field.isNotEmpty()
        && cards.all { it.face == cfg.field[0].first.face }
        && cfg.field.size + cards.size <= player.hand.size
