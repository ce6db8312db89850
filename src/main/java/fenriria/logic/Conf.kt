/*
 * Holds a game's state (cards, trump, players, turn roles, phase, last event and round) in one
 * serializable data class that prints as a labelled block.
 */
package fenriria.logic

import java.io.Serializable

/**
 * copy() is shallow, so both player lists stay shared with the copy.
 */
data class Conf(val deck: Cards, val pile: Cards, val field: Pairs,
                var trump: Suit?, val players: MutableList<Player>, val inactivePlayers: MutableList<Player>,
                var active: Player?, var principalAttacker: Player?, var attackNumber: Int, var durak: Player?,
                var phase: Phase, var lastEvent: Event?, var round: Int): Serializable {
    override fun toString(): String {
        // Nullable roles and trump print as null.
        return """------------------------------------------------
Configuration of round $round with trump $trump:
   phase: $phase

   deck:
     $deck
   pile:
     $pile
   field:
     $field

   active:
     $active
   principalAttacker:
     $principalAttacker
   attackNumber:
     $attackNumber
   durak:
     $durak
   players:
     $players
   inactive:
     $inactivePlayers

   lastEvent:
     $lastEvent
------------------------------------------------"""
    }
}
