/*
 * Fixed size presets, each stored with its width at least its height.
 */
package app.input

enum class AspectRatio(val width: Int, val height: Int) {
    SQUARE(600, 600),
    SD_VGA(640, 480),
    SD_SVGA(800, 600),
    SD_XGA(1024, 768),
    HD_WXGA(1280, 720),
    HD_FWXGA(1366, 768),
    HD_PLUS(1600, 900),
    HD_FHD(1920, 1080)
}
