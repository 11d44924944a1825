package app.ui3

import androidx.test.core.app.ApplicationProvider
import app.compose.ThemePalette
import app.keyboard.util.AppUtils
import app.text.loadTypeface
import cn.alsano.ime.FreshAppRule
import cn.alsano.ime.app.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The picture of vertical text that the share page sends, drawn as on a device. */
@RunWith(RobolectricTestRunner::class)
class VerticalTextPictureTest {
    @get:Rule val freshApp = FreshAppRule()

    private val app = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun eachLineOfThePictureIsAColumnAndTheTextFitsTheSize() {
        val typeface = loadTypeface(app)
        val oneLine = checkNotNull(AppUtils.renderVerticalText("ᠮᠣᠩᠭᠣᠯ ᠪᠢᠴᠢᠭ", typeface, 40f, ThemePalette.DARK, 4096))
        val twoLines = checkNotNull(AppUtils.renderVerticalText("ᠮᠣᠩᠭᠣᠯ\n\nᠪᠢᠴᠢᠭ", typeface, 40f, ThemePalette.DARK, 4096))
        // A column is 1.5 font sizes wide, with 0.9 of one on each side: 1 column 132 px, 2 columns 192.
        assertEquals(132, oneLine.width)
        assertEquals(192, twoLines.width)
        assertEquals(ThemePalette.DARK.backgroundColor, oneLine.getPixel(0, 0))
        // The text runs down its column, and some pixels carry its color rather than the paper's.
        assertTrue(oneLine.height > oneLine.width)
        val pixels = IntArray(oneLine.width * oneLine.height).also { oneLine.getPixels(it, 0, oneLine.width, 0, 0, oneLine.width, oneLine.height) }
        assertTrue(pixels.any { it != ThemePalette.DARK.backgroundColor })
        // Text too long for the size is drawn smaller, so the picture stays within it.
        val long = checkNotNull(AppUtils.renderVerticalText("ᠮᠣᠩᠭᠣᠯ ".repeat(400), typeface, 40f, ThemePalette.LIGHT, 1440))
        assertTrue(long.width <= 1440 && long.height <= 1440)
    }
}
