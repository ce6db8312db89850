/*
 * Desktop entry point: opens a 1280 by 960 window titled FenriRia and runs the game as the free
 * desktop build, with no ads.
 */
package fenriria

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

fun main() {
    val config = Lwjgl3ApplicationConfiguration()
    config.setTitle("FenriRia")
    config.setWindowedMode(1280, 960)
    Lwjgl3Application(FenriRia(DesktopAdControl(), premium = false, desktop = true), config)
}
