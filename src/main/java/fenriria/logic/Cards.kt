/*
 * Gives a mutable list of cards its own type, which Attack uses for played cards.
 */
package fenriria.logic

import java.util.ArrayList

class Cards: ArrayList<Card>()
