/*
 * Holds four int constants, fixed at compile time and inlined into any code that reads them.
 */
package app.resources;

public final class ColorIds {
    public static final int firstColor = 2131951620;
    public static final int secondColor = 2131952115;
    public static final int thirdColor = 2131952127;
    public static final int fourthColor = 2131952128;
}
