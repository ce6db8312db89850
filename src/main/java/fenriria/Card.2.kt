package fenriria

import com.badlogic.gdx.graphics.g2d.TextureAtlas
import fenriria.logic.Face
import fenriria.logic.Suit

fun s2p(str1 : String, str2 : String, game: MainScreen): Pair<Card, Card?> {
    return Pair(s2c(str1, game), s2c(str2, game))
}

/**
 * Used when only one card is given; the second slot stays null.
 */
fun s2p(str1 : String, game: MainScreen): Pair<Card, Card?> {
    return Pair(s2c(str1, game), null)
}

// The first character is the suit, the second the face
fun s2c(str : String, game: MainScreen) : Card {
    // Codes are suit then face, e.g. "hk" is the King of Hearts; strings shorter than two
    // characters throw.
    return Card(fenriria.logic.Card(str2face(str.substring(1, 2)), str2suit(str.substring(0, 1))), game)
}

/**
 * Unknown suit letters fall back to Diamonds instead of failing.
 */
fun str2suit(string: String): Suit {
    return when(string) {
        "h" -> Suit.Hearts
        "c" -> Suit.Clubs
        "s" -> Suit.Spades
        "d" -> Suit.Diamonds
        else -> Suit.Diamonds
    }
}

/**
 * Ten is "t", so every face fits one character; unknown faces fall back to Ace.
 */
fun str2face(string: String): Face {
    return when(string) {
        "2" -> Face.Two
        "3" -> Face.Three
        "4" -> Face.Four
        "5" -> Face.Five
        "6" -> Face.Six
        "7" -> Face.Seven
        "8" -> Face.Eight
        "9" -> Face.Nine
        "t" -> Face.Ten
        "j" -> Face.Jack
        "q" -> Face.Queen
        "k" -> Face.King
        "a" -> Face.Ace
        else -> Face.Ace
    }
}

/**
 * Builds the region name from the same codes s2c reads, e.g. Queen of Spades gives "sq"; throws if
 * the atlas lacks it.
 */
fun card2img(card: fenriria.logic.Card, cardAtlas: TextureAtlas) : TextureAtlas.AtlasRegion {
    return cardAtlas.findRegion("%s%s".format(
            when(card.suit) {
                Suit.Hearts -> "h"
                Suit.Clubs -> "c"
                Suit.Spades -> "s"
                Suit.Diamonds -> "d"
            },
            when(card.face) {
                Face.Two -> "2"
                Face.Three -> "3"
                Face.Four -> "4"
                Face.Five -> "5"
                Face.Six -> "6"
                Face.Seven -> "7"
                Face.Eight -> "8"
                Face.Nine -> "9"
                Face.Ten -> "t"
                Face.Jack -> "j"
                Face.Queen -> "q"
                Face.King -> "k"
                Face.Ace -> "a"
            }
    ))!!
}
