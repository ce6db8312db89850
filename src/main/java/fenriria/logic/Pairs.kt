package fenriria.logic

/**
 * A list of card pairs where, unlike field entries, neither side is null.
 */
class Pairs : ArrayList<Pair<Card, Card>>()
