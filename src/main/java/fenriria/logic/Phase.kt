/*
 * Phases of the game state; a refused move gives Invalid.
 */
package fenriria.logic

enum class Phase { Beginning, Attack, Defence, Surrender, End, Invalid }
