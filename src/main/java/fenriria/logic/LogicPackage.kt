package fenriria.logic

/**
 * Receiver-first forms of the extensions in Model.kt and Rules.kt, for callers that pass the
 * receiver as the first argument; each forwards, so behaviour changes belong there.
 */
fun beats(card: Card, other: Card): Boolean = card.beats(other)

fun getValue(card: Card): Int = card.value

fun copy(cards: Cards): Cards = cards.copy()

fun toCards(cards: List<Card>): Cards = cards.toCards()

fun sortByValue(cards: Cards): Unit = cards.sortByValue()

fun shuffle(cards: Cards): Unit = cards.shuffle()

fun addTrump(cards: Cards, card: Card): Unit = cards.addTrump(card)

fun pop(cards: Cards): Card = cards.pop()

/**
 * The count overload returns a List<Card>; the no-argument overload returns a single Card.
 */
fun pop(cards: Cards, n: Int): List<Card> = cards.pop(n)

fun rotate(players: MutableList<Player>): Unit = players.rotate()

fun getPlayerWithLowestTrump(players: List<Player>, trump: Suit): Player? = players.getPlayerWithLowestTrump(trump)

fun isAddable(pairs: Pairs, card: Card): Boolean = pairs.isAddable(card)

fun removeByDefender(pairs: Pairs, defender: Card): Unit = pairs.removeByDefender(defender)

fun getAttackerCards(pairs: Pairs): Cards = pairs.attackerCards

fun getDefenderCards(pairs: Pairs): Cards = pairs.defenderCards

fun getUnbeaten(pairs: Pairs): Cards = pairs.unbeaten

fun getAllCards(pairs: Pairs): Cards = pairs.allCards

fun getDefender(cfg: Conf): Player = cfg.defender

fun getAttackers(cfg: Conf): List<Player> = cfg.attackers

fun getAttacker(cfg: Conf, i: Int): Player = cfg.getAttacker(i)

/**
 * Conf.reset acts on the configuration in place.
 */
fun reset(cfg: Conf): Unit = cfg.reset()

// Infix forms of the rules' checks, as GreedyOld calls them.
infix fun Card.canFlash(cfg: Conf): Boolean = canFlash(this, cfg)

infix fun Cards.canTransfer(cfg: Conf): Boolean = canTransfer(this, cfg)
