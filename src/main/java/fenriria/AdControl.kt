/*
 * Passed into FenriRia at startup; showAds turns the platform's ads on or off.
 */
package fenriria

/**
 * Implemented by each platform start; the desktop one shows no ads.
 */
interface AdControl {
    fun showAds(show: Boolean)
}
