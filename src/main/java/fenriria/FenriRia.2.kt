package fenriria

/**
 * Base card size, a width-to-height ratio of about 0.74.
 */
val cardHeight = 240f
val cardWidth = 177f
val fieldScale = 0.75f
val handScale = 1.5f
