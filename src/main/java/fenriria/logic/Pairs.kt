package fenriria.logic

/**
 * A list of attacker/defender pairs; the defender is null while the attack is unbeaten.
 */
class Pairs : ArrayList<Pair<Card, Card?>>()
