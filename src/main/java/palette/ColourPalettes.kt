/*
 * Holds the fixed set of predefined foreground/background palettes and a helper that picks one
 * element of a collection using a caller-supplied java.util.Random. ColourPairFactory combines the
 * two: it passes its freshly reseeded shared generator, so the chosen palette index depends only
 * on the seed. Colour.toPair then turns the chosen entry into a pair, choosing among its
 * foreground candidates. The list is a top-level read-only value, built once and shared by every
 * caller.
 */
package palette

import android.graphics.Color.rgb
import java.util.Random

/**
 * The index comes from a single nextInt(size) draw, so it always lies in 0 until size, and the
 * draw advances the given generator by one value. With a freshly seeded generator, the same seed
 * and the same collection size always select the same position. On a List, elementAt reads that
 * index directly, while other collections are walked in iteration order. An empty collection makes
 * nextInt(0) throw IllegalArgumentException, so callers must pass a non-empty collection.
 */
fun <E> Collection<E>.pickRandom(random: Random): E = elementAt(random.nextInt(size))

/**
 * Each entry pairs a list of foreground candidates with one background colour. Every colour is
 * built with Color.rgb, which packs three 0..255 components into an opaque colour int. Every
 * foreground list here holds at least one colour, so the random pick in Colour.toPair always has
 * something to choose. Some backgrounds appear in several entries with different foregrounds.
 * Order matters because pickRandom maps a seed to a position: inserting, removing or reordering
 * entries changes which palette a given seed selects.
 */
val palettes = listOf(
    Colour(
        listOf(rgb(255, 255, 255)),
        rgb(0, 0, 0)
    ),
    Colour(
        listOf(rgb(42, 42, 39)),
        rgb(227, 227, 227)
    ),
    Colour(
        listOf(
            rgb(245, 175, 44),
            rgb(238, 84, 32),
            rgb(228, 49, 29)
        ),
        rgb(241, 238, 233)
    ),
    Colour(
        listOf(
            rgb(230, 230, 195),
            rgb(112, 188, 184),
            rgb(211, 190, 163),
            rgb(233, 231, 197),
            rgb(26, 101, 122),
            rgb(216, 66, 56)
        ),
        rgb(21, 39, 54)
    ),
    Colour(
        listOf(
            rgb(196, 198, 174),
            rgb(198, 161, 122)
        ),
        rgb(241, 234, 222)
    ),
    Colour(
        listOf(
            rgb(168, 123, 69),
            rgb(223, 206, 189)
        ),
        rgb(56, 51, 47)
    ),
    Colour(
        listOf(rgb(186, 144, 115)),
        rgb(239, 239, 239)
    ),
    Colour(
        listOf(
            rgb(231, 72, 108),
            rgb(225, 127, 76)
        ),
        rgb(224, 222, 227)
    ),
    Colour(
        listOf(
            rgb(92, 194, 209),
            rgb(19, 52, 87)
        ),
        rgb(233, 233, 221)
    ),
    Colour(
        listOf(rgb(228, 218, 158)),
        rgb(233, 63, 28)
    ),
    Colour(
        listOf(rgb(69, 52, 46)),
        rgb(215, 209, 197)
    ),
    Colour(
        listOf(rgb(198, 51, 40)),
        rgb(234, 230, 224)
    ),
    Colour(
        listOf(
            rgb(205, 78, 31),
            rgb(13, 46, 83)
        ),
        rgb(239, 234, 217)
    ),
    Colour(
        listOf(
            rgb(69, 122, 86),
            rgb(233, 155, 130),
            rgb(226, 151, 94),
            rgb(167, 63, 51),
            rgb(236, 207, 111)
        ),
        rgb(178, 166, 159)
    ),
    Colour(
        listOf(
            rgb(13, 88, 94),
            rgb(153, 196, 179),
            rgb(175, 49, 32),
            rgb(240, 146, 121)
        ),
        rgb(239, 217, 191)
    ),
    Colour(
        listOf(
            rgb(213, 228, 227),
            rgb(111, 188, 185),
            rgb(189, 50, 88),
            rgb(236, 141, 163),
            rgb(50, 174, 141)
        ),
        rgb(94, 15, 46)
    ),
    Colour(
        listOf(rgb(200, 88, 111)),
        rgb(238, 204, 181)
    ),
    Colour(
        listOf(
            rgb(217, 203, 57),
            rgb(34, 90, 129),
            rgb(69, 172, 193)
        ),
        rgb(220, 220, 220)
    ),
    Colour(
        listOf(
            rgb(242, 147, 177),
            rgb(205, 106, 143),
            rgb(88, 153, 125),
            rgb(90, 83, 89)
        ),
        rgb(235, 227, 227)
    ),
    Colour(
        listOf(
            rgb(36, 40, 47),
            rgb(74, 167, 73),
            rgb(222, 123, 125)
        ),
        rgb(241, 234, 218)
    ),
    Colour(
        listOf(rgb(208, 36, 52)),
        rgb(30, 30, 30)
    ),
    Colour(
        listOf(
            rgb(245, 245, 245),
            rgb(187, 121, 60),
            rgb(218, 58, 74),
            rgb(106, 185, 194)
        ),
        rgb(25, 25, 44)
    ),
    Colour(
        listOf(
            rgb(217, 70, 83),
            rgb(65, 74, 80)
        ),
        rgb(224, 221, 216)
    ),
    Colour(
        listOf(
            rgb(239, 146, 47),
            rgb(230, 115, 48),
            rgb(244, 244, 244),
            rgb(67, 72, 145),
            rgb(244, 214, 48)
        ),
        rgb(56, 189, 224)
    ),
    Colour(
        listOf(rgb(17, 34, 103)),
        rgb(224, 219, 206)
    ),
    Colour(
        listOf(
            rgb(42, 56, 124),
            rgb(19, 92, 98)
        ),
        rgb(235, 235, 243)
    ),
    Colour(
        listOf(
            rgb(216, 133, 79),
            rgb(61, 39, 45),
            rgb(77, 144, 138)
        ),
        rgb(212, 216, 227)
    ),
    Colour(
        listOf(
            rgb(232, 30, 150),
            rgb(195, 34, 139)
        ),
        rgb(210, 215, 219)
    ),
    Colour(
        listOf(
            rgb(246, 246, 246),
            rgb(222, 67, 79)
        ),
        rgb(137, 196, 185)
    ),
    Colour(
        listOf(
            rgb(209, 64, 198),
            rgb(64, 178, 205),
            rgb(64, 210, 179),
            rgb(235, 184, 43),
            rgb(241, 139, 190)
        ),
        rgb(247, 247, 247)
    ),
    Colour(
        listOf(
            rgb(84, 193, 181),
            rgb(23, 104, 163)
        ),
        rgb(243, 236, 222)
    ),
    Colour(
        listOf(
            rgb(237, 197, 78),
            rgb(221, 99, 125),
            rgb(220, 77, 179),
            rgb(30, 136, 184),
            rgb(35, 169, 158)
        ),
        rgb(43, 53, 70)
    ),
    Colour(
        listOf(
            rgb(228, 43, 45),
            rgb(234, 215, 170),
            rgb(105, 186, 167),
            rgb(229, 189, 55)
        ),
        rgb(12, 55, 46)
    ),
    Colour(
        listOf(rgb(192, 162, 102)),
        rgb(0, 0, 0)
    ),
    Colour(
        listOf(
            rgb(238, 121, 219),
            rgb(245, 202, 236),
            rgb(142, 96, 197)
        ),
        rgb(245, 245, 245)
    ),
    Colour(
        listOf(rgb(140, 139, 103)),
        rgb(197, 197, 105)
    ),
    Colour(
        listOf(
            rgb(190, 39, 46),
            rgb(209, 114, 76)
        ),
        rgb(217, 218, 210)
    ),
    Colour(
        listOf(
            rgb(180, 217, 231),
            rgb(57, 128, 161),
            rgb(21, 50, 74)
        ),
        rgb(247, 247, 247)
    ),
    Colour(
        listOf(
            rgb(20, 79, 139),
            rgb(37, 177, 231),
            rgb(86, 184, 61),
            rgb(54, 134, 49)
        ),
        rgb(240, 236, 233)
    ),
    Colour(
        listOf(
            rgb(15, 80, 43),
            rgb(57, 182, 216)
        ),
        rgb(247, 247, 247)
    ),
    Colour(
        listOf(
            rgb(234, 224, 219),
            rgb(239, 114, 39)
        ),
        rgb(0, 0, 0)
    ),
    Colour(
        listOf(
            rgb(129, 234, 212),
            rgb(233, 42, 79)
        ),
        rgb(14, 14, 14)
    ),
    Colour(
        listOf(rgb(217, 207, 165)),
        rgb(21, 39, 52)
    ),
    Colour(
        listOf(
            rgb(185, 228, 111),
            rgb(244, 218, 114),
            rgb(91, 184, 235)
        ),
        rgb(41, 60, 77)
    ),
    Colour(
        listOf(rgb(247, 247, 247)),
        rgb(71, 60, 54)
    ),
    Colour(
        listOf(
            rgb(232, 93, 40),
            rgb(223, 23, 105),
            rgb(71, 172, 226),
            rgb(155, 238, 239)
        ),
        rgb(0, 0, 0)
    ),
    Colour(
        listOf(
            rgb(185, 65, 68),
            rgb(206, 170, 167),
            rgb(121, 168, 134),
            rgb(211, 136, 72),
            rgb(141, 198, 198),
            rgb(212, 207, 117)
        ),
        rgb(44, 44, 44)
    ),
    Colour(
        listOf(
            rgb(232, 28, 166),
            rgb(101, 215, 235)
        ),
        rgb(50, 50, 50)
    ),
    Colour(
        listOf(rgb(206, 169, 88)),
        rgb(46, 49, 61)
    ),
    Colour(
        listOf(
            rgb(218, 73, 28),
            rgb(198, 60, 24)
        ),
        rgb(57, 16, 2)
    ),
    Colour(
        listOf(rgb(39, 206, 220)),
        rgb(0, 0, 0)
    ),
    Colour(
        listOf(
            rgb(109, 178, 157),
            rgb(44, 156, 122),
            rgb(245, 209, 165),
            rgb(230, 88, 49),
            rgb(231, 178, 78)
        ),
        rgb(35, 13, 46)
    ),
    Colour(
        listOf(rgb(200, 165, 87)),
        rgb(44, 40, 37)
    ),
    Colour(
        listOf(
            rgb(189, 66, 35),
            rgb(232, 231, 219),
            rgb(162, 120, 38),
            rgb(16, 124, 129)
        ),
        rgb(27, 33, 31)
    ),
    Colour(
        listOf(rgb(44, 75, 130)),
        rgb(235, 234, 235)
    ),
    Colour(
        listOf(
            rgb(108, 43, 50),
            rgb(17, 49, 55),
            rgb(191, 153, 107)
        ),
        rgb(247, 242, 236)
    ),
    Colour(
        listOf(
            rgb(236, 218, 105),
            rgb(59, 35, 33),
            rgb(232, 74, 87)
        ),
        rgb(201, 209, 197)
    ),
    Colour(
        listOf(rgb(233, 233, 233)),
        rgb(47, 47, 47)
    ),
    Colour(
        listOf(rgb(59, 59, 59)),
        rgb(198, 198, 198)
    ),
    Colour(
        listOf(
            rgb(31, 166, 236),
            rgb(234, 60, 148)
        ),
        rgb(215, 215, 215)
    ),
    Colour(
        listOf(
            rgb(223, 184, 45),
            rgb(202, 71, 27)
        ),
        rgb(92, 162, 166)
    ),
    Colour(
        listOf(rgb(95, 163, 168)),
        rgb(206, 74, 46)
    ),
    Colour(
        listOf(
            rgb(113, 52, 159),
            rgb(87, 38, 130)
        ),
        rgb(229, 225, 222)
    ),
    Colour(
        listOf(rgb(207, 91, 52)),
        rgb(66, 152, 127)
    ),
    Colour(
        listOf(
            rgb(246, 246, 246),
            rgb(242, 189, 152),
            rgb(143, 146, 81),
            rgb(231, 135, 127),
            rgb(99, 108, 46),
            rgb(121, 169, 160)
        ),
        rgb(53, 52, 60)
    ),
    Colour(
        listOf(
            rgb(154, 166, 74),
            rgb(120, 132, 59),
            rgb(169, 109, 45)
        ),
        rgb(57, 57, 57)
    ),
    Colour(
        listOf(rgb(233, 54, 57)),
        rgb(246, 247, 241)
    ),
    Colour(
        listOf(rgb(0, 0, 0)),
        rgb(255, 255, 255)
    )
)
