/*
 * Sets up the game's shared rendering, text, settings and asset objects once in create and then
 * opens MainScreen with this instance, so screens can reach them. Game.render draws whatever
 * screen is current, and dispose frees the shared objects when the app closes.
 */
package fenriria

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.I18NBundle
import java.util.Locale

class FenriRia(val adControl: AdControl, val premium:Boolean, val desktop:Boolean) : Game() {
    val forAmazon = false
    val forSchreenshot = false


    /**
     * These lateinit fields are set only in create, so reading one before create runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var batch: SpriteBatch
    lateinit var shape: ShapeRenderer
    lateinit var skin: Skin
    lateinit var camera: OrthographicCamera
    lateinit var assetManager: AssetManager
    lateinit var atlas: TextureAtlas
    lateinit var basefileHandle: FileHandle
    lateinit var texts: I18NBundle
    lateinit var prefs: Preferences

    override fun create() {
        adControl.showAds(true)
        basefileHandle = Gdx.files.internal("i18n/texts")
        texts = I18NBundle.createBundle(basefileHandle, Locale.getDefault())
        prefs = Gdx.app.getPreferences("fenriria")

        // Catching the back key stops Android from closing the app on back, so screens must handle
        // that key themselves.
        Gdx.input.isCatchBackKey = true

        batch = SpriteBatch()
        shape = ShapeRenderer()

        camera = OrthographicCamera()
        // The camera shows a fixed 1280 by 960 world with y pointing up, whatever the real screen
        // size.
        camera.setToOrtho(false, 1280f, 960f)

        assetManager = AssetManager()
        val nearestParameter = TextureLoader.TextureParameter()
        nearestParameter.magFilter = Texture.TextureFilter.Nearest
        nearestParameter.minFilter = Texture.TextureFilter.Nearest

        assetManager.load("bg.png", Texture::class.java)

        val mipMapParameter = TextureLoader.TextureParameter()
        mipMapParameter.genMipMaps = true

        assetManager.load("packed/all.png", Texture::class.java, mipMapParameter)
        assetManager.load("packed/all.atlas", TextureAtlas::class.java)
        // finishLoading blocks until every queued asset is loaded, so the atlas can be fetched on
        // the next line.
        assetManager.finishLoading()
        atlas = assetManager.get("packed/all.atlas", TextureAtlas::class.java)

        skin = Skin(Gdx.files.internal("skin/skin.json"), atlas)

        setScreen(MainScreen(this))


    }

    override fun render() {
        super.render()
    }

    override fun dispose() {
        batch.dispose()
        shape.dispose()
        skin.dispose()
        assetManager.dispose()
    }
}

/**
 * For example, a card on the field is 177 × 0.75 = 132.75 by 180 units, and in the hand 265.5 by
 * 360.
 */
val cardHeight = 240f
val cardWidth = 177f
val fieldScale = 0.75f
val handScale = 1.5f
