/*
 * Turns an integer hue code and a seed into a foreground/background colour pair. The code is split
 * into a wheel hue and a tone. One of three seeded options then either builds the second colour
 * from the colour wheel or takes a predefined palette. Every draw goes through the shared
 * generator, which is reseeded before each draw.
 */
package palette

import android.graphics.Color
import java.util.Random
import app.tracking.Logger

class ColourPairFactory(private val colorWheel: ColourWheel) {
    // Picks a seeded random value outside value ± delta, kept within -100..100.
    private fun jitterValue(value: Int, delta: Int, seed: Int): Int {
        val upValue = value + delta
        val downValue = value - delta
        // For tone -40 with delta 80, upValue is 40 and downValue is -120, so only the upper
        // branch applies and the result is 40 + nextInt(60), which lies in 40..99.
        return if (upValue < 100 && downValue > -100) {
            when (val negativeOrPositive = seededRandom(seed.toLong()).nextInt(2)) {
                0 -> downValue - seededRandom(seed.toLong()).nextInt(100 + downValue)
                1 -> upValue + seededRandom(seed.toLong()).nextInt(100 - upValue)
                else -> {
                    Logger.logExceptionDefaultTag(
                        IllegalArgumentException(
                            "ColorController: Neither negative or positive range. negativeOrPositive = $negativeOrPositive"
                        )
                    )
                    value
                }
            }
        } else if (upValue < 100) {
            upValue + seededRandom(seed.toLong()).nextInt(100 - upValue)
        } else if (downValue > -100) {
            downValue - seededRandom(seed.toLong()).nextInt(100 + downValue)
        } else {
            // When both sides fall out of range, for example tone 0 with delta 100, the tone is
            // returned unchanged.
            value
        }
    }

    fun seededRandom(seed: Long): Random {
        // Reseeding the shared instance makes the next draw the first value of that seed's
        // sequence, so equal seeds give equal results.
        sharedRandom.setSeed(seed)
        return sharedRandom
    }

    fun createColourPair(hue: Int, seed: Int): Pair<Int, Int> {
        // For hue 25, newHue is (25 / 11) * 30 = 60 and tone is (25 % 11) * 20 - 100 = -40. hue
        // % 11 spans 0..10, so tone spans -100..100 in steps of 20.
        val newHue = (hue / 11) * 30
        val tone = (hue % 11) * 20 - 100
        val baseColour = colorWheel.hsvOf(newHue.toFloat(), tone.toFloat())
        return when (val majorOption = seededRandom(seed.toLong()).nextInt(3)) {
            // Second colour from the wheel at a jittered value
            0 -> {
                val jitteredTone = jitterValue(tone, 80, seed)
                val complement = colorWheel.hsvOf(newHue.toFloat(), jitteredTone.toFloat())
                Color.HSVToColor(baseColour) to Color.HSVToColor(complement)
            }
            // Second colour picked from the wheel's variants at a jittered value
            1 -> {
                val splitCompColorPos =
                    seededRandom(seed.toLong()).nextInt(2)
                val jitteredTone = jitterValue(tone, 100, seed)
                // Indexing with 0 or 1 needs hsvVariantsOf to return at least two entries.
                val splitCompColors = colorWheel.hsvVariantsOf(newHue.toFloat(), jitteredTone.toFloat())
                Color.HSVToColor(baseColour) to Color.HSVToColor(
                    splitCompColors[splitCompColorPos]
                )
            }
            // Predefined palette
            2 -> {
                // The seed fixes which entry is picked, but toPair draws the foreground from
                // Random.Default, so the foreground chosen within a multi-colour entry is not
                // reproducible from the seed.
                palettes.pickRandom(seededRandom(seed.toLong())).toPair()
            }
            else -> throw IllegalArgumentException("There is no such majorOptions: $majorOption")
        }
    }
}
