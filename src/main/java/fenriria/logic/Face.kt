package fenriria.logic

// Ordered low to high: value uses the ordinal, and the short decks drop the lowest faces.
enum class Face { Two, Three, Four, Five, Six, Seven, Eight, Nine, Ten, Jack, Queen, King, Ace }
