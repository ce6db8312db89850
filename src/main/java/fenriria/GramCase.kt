package fenriria

// Grammatical case a name is declined to: nominative, dative, genitive.
enum class GramCase { Nom, Dat, Gen }
