/*
 * Simulates repeated card games between strategies and counts, per player name, how many games
 * each ended as durak. main sets the global Cxt flags, maps four players to strategies and runs a
 * pairwise ranking and a four-player ranking. steps is the engine both rankings use: it applies an
 * event through step, then asks the active player's strategy for the next event according to the
 * phase. Both rankings carry one Conf from game to game and begin each game with a Start event.
 */
package fenriria.logic

import java.util.Random

fun main(args: Array<String>) {
    Cxt.flash = true
    Cxt.transfer = true

    val p1 = Player("North")
    val p2 = Player("East")
    val p3 = Player("South")
    val p4 = Player("West")

    val strategies: Map<Player, Strategy> = mapOf(
            p1 to Greedy(p1),
            p2 to Greedy2(p2),
            p3 to Greedy(p3),
            p4 to Greedy(p4)
    )

    // Both rankings reseed Cxt.rnd with the same value, so each starts from the same random
    // sequence.
    Cxt.rnd = Random(0)
    println(rankPlayers(arrayListOf(p1, p2, p3, p4), strategies))
    Cxt.rnd = Random(0)
    println(rankPlayers4(arrayListOf(p1, p2, p3, p4), strategies))
}

// Plays from the given configuration until it turns invalid or a game/step limit is reached.
fun steps(strategies: Map<Player, Strategy>, conf: Conf, event: Event, maxGames: Int, maxConfs: Int): Conf {
    var cfg = conf
    var event: Event? = event
    var games = 0
    var steps = 0
    while (cfg.phase != Phase.Invalid && steps < maxConfs && games < maxGames) {
        // event is never null here, because a null result throws below before the loop repeats.
        cfg = step(cfg, event!!)
        // Every player who can become active must have an entry in strategies, or this throws.
        val strategy = strategies[cfg.active!!]!!
        event = when (cfg.phase) {
            Phase.Beginning -> strategy.attack(cfg)
            Phase.Attack -> strategy.attack(cfg)
            Phase.Defence -> strategy.defend(cfg)
            Phase.Surrender -> strategy.attack(cfg)
            // With maxGames of 1, the loop exits right after the first End, so the End conf is
            // returned and the Start is never applied.
            Phase.End -> {
                games += 1
                Start()
            }
            Phase.Invalid -> {
                println(event)
                println(cfg)
                return cfg
            }
            else -> null
        }
        // Phases not listed above yield null and abort the run.
        event ?: throw NullPointerException()
        steps += 1
    }
    return cfg
}


fun rankPlayers(players: List<Player>, strategies: Map<Player, Strategy>): Map<String, Int> {
    val result = hashMapOf<String, Int>()
    // Four players form 6 pairs, and each pair plays 1666 games on its own shuffled 36-card deck.
    val games = 1666
    for (i in players.indices) {
        for (j in i + 1..players.lastIndex) {
            val p1 = players[i]
            val p2 = players[j]
            val deck = makeDeck36()
            shuffle(deck)
            var conf: Conf = initialConf(deck, listOf(p1, p2))
            for (g in games downTo 1) {
                // Plays exactly one game, capped at 10000 steps.
                conf = steps(strategies, conf, Start(), 1, 10000)
                if (conf.phase == Phase.Invalid) {
                    println("invalid")
                }
                // A game cut short is reset and not counted; losses (durak) count, so a lower total is better.
                if (conf.phase != Phase.End) reset(conf) else if (conf.durak!!.name == p1.name) {
                    result[p1.name] = 1 + (result[p1.name] ?: 0)
                } else {
                    result[p2.name] = 1 + (result[p2.name] ?: 0)
                }
            }
        }
    }
    return result
}

fun rankPlayers4(players: List<Player>, strategies: Map<Player, Strategy>): Map<String, Int> {
    val result = hashMapOf<String, Int>()
    // All players play together in one Conf for 10000 games on a 52-card deck.
    val games = 10000
    val deck = makeDeck52()
    shuffle(deck)
    var conf: Conf = initialConf(deck, players)
    for (g in 1..games) {
        conf = steps(strategies, conf, Start(), 1, 10000)
        if (conf.phase == Phase.Invalid) {
            println("invalid")
        }
        // A game that hit the step cap or turned invalid is reset and gives no loss to anyone.
        if (conf.phase != Phase.End) {
            reset(conf)
        }
        else {
            val durak = conf.durak!!.name
            result[durak] = 1 + (result[durak] ?: 0)
        }
    }
    return result
}
