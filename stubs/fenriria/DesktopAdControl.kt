// Stand-in for the ad service, which is not rebuilt here: the desktop shows no ads.
package fenriria

class DesktopAdControl : AdControl {
    override fun showAds(show: Boolean) {}
}
