package fenriria.logic

/**
 * Every function in this file forwards to LogicModel, LogicRules or LogicMain, passing the
 * receiver as the first argument, so behaviour changes belong there.
 */
fun Cards(vararg cards: Card): Cards = LogicModel. Cards(*cards)

fun Pass(attacker: Player): Attack = LogicModel. Pass(attacker)

fun Surrender(defender: Player): Defend = LogicModel. Surrender(defender)

fun Cards.addTrump(card: Card): Unit = LogicModel. addTrump(this, card)

fun Pairs.allAddable(cards: List<Card>): Boolean = LogicModel. allAddable(this, cards)

fun Card.beats(other: Card): Boolean = LogicModel. beats(this, other)

fun canAttack(cards: Cards, cfg: Conf): Boolean = LogicModel. canAttack(cards, cfg)

fun canDefend(pairs: Pairs, cfg: Conf): Boolean = LogicModel. canDefend(pairs, cfg)

fun canFlash(card: Card, cfg: Conf): Boolean = LogicModel. canFlash(card, cfg)

fun canTransfer(cards: Cards, cfg: Conf): Boolean = LogicModel. canTransfer(cards, cfg)

fun canTransferTo(player: Player, cards: Cards, cfg: Conf): Boolean = LogicModel. canTransferTo(player, cards, cfg)

/**
 * This is a plain extension without the operator modifier, so it must be called by name; the < and
 * > operators do not use it.
 */
fun Card.compareTo(other: Card): Int = LogicModel. compareTo(this, other)

fun Cards.copy(): Cards = LogicModel. copy(this)

/**
 * The LogicRules entry points on Conf return Unit, so they act on the configuration in place.
 */
fun Conf.deal(): Unit = LogicRules. deal(this)

fun Conf.discard(): Unit = LogicRules. discard(this)

fun Conf.dismissPlayers(): Unit = LogicRules. dismissPlayers(this)

fun Conf.frozen(): Conf? = LogicModel. frozen(this)

val Pairs.allCards: Cards
    get() = LogicModel. getAllCards(this)

/**
 * The attacking card is never null, but the defending card is null until the attack is beaten.
 */
val Pair<Card, Card?>.attacker: Card
    get() = LogicModel. getAttacker(this)

fun Conf.getAttacker(i: Int): Player = LogicModel. getAttacker(this, i)

val Pairs.attackerCards: Cards
    get() = LogicModel. getAttackerCards(this)

val Conf.attackers: List<Player>
    get() = LogicModel. getAttackers(this)

val Pair<Card, Card?>.defender: Card?
    get() = LogicModel. getDefender(this)

val Conf.defender: Player
    get() = LogicModel. getDefender(this)

val Pairs.defenderCards: Cards
    get() = LogicModel. getDefenderCards(this)

val Attack.isPass: Boolean
    get() = LogicModel. getIsPass(this)

val Defend.isSurrender: Boolean
    get() = LogicModel. getIsSurrender(this)

fun List<Player>.getPlayerWithLowestTrump(trump: Suit): Player? = LogicModel. getPlayerWithLowestTrump(this, trump)

val Pairs.unbeaten: Cards
    get() = LogicModel. getUnbeaten(this)

val Pairs.valid: Boolean
    get() = LogicModel. getValid(this)

val Pair<Card, Card?>.valid: Boolean
    get() = LogicModel. getValid(this)

val Card.value: Int
    get() = LogicModel. getValue(this)

fun initialConf(deck: Cards, players: List<Player>): Conf = LogicModel. initialConf(deck, players)

fun Pairs.isAddable(card: Card): Boolean = LogicModel. isAddable(this, card)

fun Conf.isFinished(): Boolean = LogicRules. isFinished(this)

fun isInitialAttack(cfg: Conf): Boolean = LogicModel. isInitialAttack(cfg)

fun isInitialDefend(cfg: Conf): Boolean = LogicModel. isInitialDefend(cfg)

fun main(args: Array<String>): Unit = LogicMain. main(args)

fun makeDeck32(): Cards = LogicModel. makeDeck32()

fun makeDeck36(): Cards = LogicModel. makeDeck36()

fun makeDeck52(): Cards = LogicModel. makeDeck52()

/**
 * The count overload returns a List<Card>; the no-argument overload returns a single Card.
 */
fun Cards.pop(n: Int): List<Card> = LogicModel. pop(this, n)

fun Cards.pop(): Card = LogicModel. pop(this)

fun rankPlayers(players: List<Player>, strategies: Map<Player, Strategy>): Map<String, Int> = LogicMain. rankPlayers(players, strategies)

fun rankPlayers4(players: List<Player>, strategies: Map<Player, Strategy>): Map<String, Int> = LogicMain. rankPlayers4(players, strategies)

fun Pairs.removeByDefender(defender: Card): Unit = LogicModel. removeByDefender(this, defender)

fun Conf.reset(): Unit = LogicRules. reset(this)

fun MutableList<Player>.rotate(): Unit = LogicModel. rotate(this)

fun MutableList<Player>.rotateReversed(): Unit = LogicModel. rotateReversed(this)

fun Cards.shuffle(): Unit = LogicModel. shuffle(this)

fun Cards.sortByValue(): Unit = LogicModel. sortByValue(this)

/**
 * Unlike the Conf extensions above, step returns a Conf rather than Unit.
 */
fun step(configuration: Conf, event: Event): Conf = LogicRules. step(configuration, event)

/**
 * maxGames and maxConfs are passed on unchanged as limits for the run.
 */
fun steps(strategies: Map<Player, Strategy>, conf: Conf, event: Event, maxGames: Int, maxConfs: Int): Conf = LogicMain. steps(strategies, conf, event, maxGames, maxConfs)

fun List<Card>.toCards(): Cards = LogicModel. toCards(this)
