/*
 * Holds int arrays of attribute identifiers plus int constants that name positions within them;
 * nothing here runs. Each index constant's value equals the number at the end of its name. Matched
 * to the array with the same prefix, each index stays below that array's length, so
 * attrIdsMain[attrIdsMainIndex3] reads 2130968862. Every array lists its values in ascending
 * order, which Android's styled-attribute lookup requires when such an array is passed to
 * obtainStyledAttributes. The int constants are compile-time values inlined into callers, so
 * changing one needs those callers rebuilt.
 */
package app.resources;

public final class StyleableIds {
    /**
     * 29 ids. The attrIdsMainIndex constants name positions 0 to 3, 7, 9, 10, 12 to 15, 17, 20, 22
     * and 25 to 28, the last being the final entry 2130969745. Its entries 2130968862 through
     * 2130968867, at positions 3 to 8, also appear in attrIdsSheet.
     */
    public static final int[] attrIdsMain = {2130968642,2130968650,2130968651,2130968862,2130968863,2130968864,2130968865,2130968866,2130968867,2130968905,2130968922,2130968923,2130968959,2130969081,2130969088,2130969094,2130969095,2130969108,2130969125,2130969150,2130969281,2130969406,2130969454,2130969461,2130969462,2130969598,2130969602,2130969731,2130969745};
    /**
     * The index constants below are interleaved across groups, and many share a value, such as 2
     * for Border, Nav, Progress and others. Only the name prefix ties a constant to its array, so
     * choose a constant by name, not by value.
     */
    public static final int attrIdsBorderIndex2 = 2;
    public static final int attrIdsAppBarIndex1 = 1;
    public static final int attrIdsTextInputIndex4 = 4;
    public static final int attrIdsNavIndex2 = 2;
    public static final int attrIdsProgressIndex1 = 1;
    public static final int attrIdsBorderIndex3 = 3;
    /**
     * AppBar constants jump from 1 to 86 and then run 116 to 126, so attrIdsAppBar positions 2 to
     * 85 and 87 to 115 have no name here.
     */
    public static final int attrIdsAppBarIndex86 = 86;
    public static final int attrIdsTextInputIndex5 = 5;
    public static final int attrIdsNavIndex3 = 3;
    public static final int attrIdsProgressIndex2 = 2;
    public static final int attrIdsBorderIndex4 = 4;
    public static final int attrIdsAppBarIndex116 = 116;
    public static final int attrIdsTextInputIndex6 = 6;
    public static final int attrIdsNavIndex4 = 4;
    public static final int attrIdsBorderIndex5 = 5;
    public static final int attrIdsAppBarIndex117 = 117;
    public static final int attrIdsTextInputIndex7 = 7;
    public static final int attrIdsSnackIndex0 = 0;
    public static final int attrIdsAppBarIndex118 = 118;
    public static final int attrIdsTextInputIndex8 = 8;
    public static final int attrIdsSnackIndex1 = 1;
    public static final int attrIdsAppBarIndex119 = 119;
    public static final int attrIdsTextInputIndex9 = 9;
    public static final int attrIdsSearchIndex0 = 0;
    public static final int attrIdsSnackIndex2 = 2;
    public static final int attrIdsFrameIndex0 = 0;
    public static final int attrIdsAppBarIndex120 = 120;
    public static final int attrIdsTextInputIndex10 = 10;
    public static final int attrIdsSearchIndex1 = 1;
    public static final int attrIdsFrameIndex1 = 1;
    public static final int attrIdsAppBarIndex121 = 121;
    public static final int attrIdsTextInputIndex11 = 11;
    public static final int attrIdsSearchIndex2 = 2;
    public static final int attrIdsFrameIndex2 = 2;
    public static final int attrIdsAppBarIndex122 = 122;
    public static final int attrIdsTextInputIndex12 = 12;
    public static final int attrIdsSearchIndex3 = 3;
    public static final int attrIdsFrameIndex3 = 3;
    public static final int attrIdsAppBarIndex123 = 123;
    public static final int attrIdsTextInputIndex13 = 13;
    public static final int attrIdsSearchIndex4 = 4;
    public static final int attrIdsFrameIndex4 = 4;
    public static final int attrIdsAppBarIndex124 = 124;
    public static final int attrIdsTextInputIndex14 = 14;
    public static final int attrIdsSearchIndex5 = 5;
    public static final int attrIdsFrameIndex5 = 5;
    public static final int attrIdsAppBarIndex125 = 125;
    public static final int attrIdsTextInputIndex15 = 15;
    /**
     * Search constants name positions 0 to 5 and 10 to 15 of the 16-entry attrIdsSearch; positions
     * 6 to 9 have no constant.
     */
    public static final int attrIdsSearchIndex10 = 10;
    public static final int attrIdsFrameIndex6 = 6;
    public static final int attrIdsAppBarIndex126 = 126;
    public static final int attrIdsTextInputIndex16 = 16;
    public static final int attrIdsSearchIndex11 = 11;
    public static final int attrIdsFrameIndex7 = 7;
    public static final int attrIdsTextInputIndex17 = 17;
    public static final int attrIdsSearchIndex12 = 12;
    public static final int attrIdsSliderIndex0 = 0;
    public static final int attrIdsTextInputIndex18 = 18;
    public static final int attrIdsSearchIndex13 = 13;
    public static final int attrIdsTextInputIndex19 = 19;
    public static final int attrIdsSearchIndex14 = 14;
    /**
     * Popup constants begin at 1, leaving position 0 of attrIdsPopup, 16843033, unnamed.
     */
    public static final int attrIdsPopupIndex1 = 1;
    public static final int attrIdsSwitchIndex0 = 0;
    public static final int attrIdsTextInputIndex20 = 20;
    public static final int attrIdsSearchIndex15 = 15;
    public static final int attrIdsPopupIndex2 = 2;
    public static final int attrIdsSwitchIndex1 = 1;
    public static final int attrIdsTextInputIndex21 = 21;
    public static final int attrIdsPopupIndex3 = 3;
    public static final int attrIdsSwitchIndex2 = 2;
    public static final int attrIdsTextInputIndex22 = 22;
    /**
     * Sheet constants name 0 and 2 through 29, which is every position of the 30-entry
     * attrIdsSheet except 1.
     */
    public static final int attrIdsSheetIndex0 = 0;
    public static final int attrIdsSwitchIndex3 = 3;
    public static final int attrIdsSheetIndex2 = 2;
    public static final int attrIdsRippleIndex0 = 0;
    /**
     * Chip constants name only positions 1, 5, 7 and 8 of the nine-entry attrIdsChip; 8 is its
     * last entry, 2130969592.
     */
    public static final int attrIdsChipIndex1 = 1;
    public static final int attrIdsSheetIndex3 = 3;
    public static final int attrIdsRippleIndex1 = 1;
    public static final int attrIdsTabsIndex0 = 0;
    public static final int attrIdsChipIndex5 = 5;
    public static final int attrIdsSheetIndex4 = 4;
    public static final int attrIdsRippleIndex2 = 2;
    public static final int attrIdsTabsIndex1 = 1;
    public static final int attrIdsChipIndex7 = 7;
    public static final int attrIdsSheetIndex5 = 5;
    public static final int attrIdsRippleIndex3 = 3;
    public static final int attrIdsTabsIndex2 = 2;
    public static final int attrIdsChipIndex8 = 8;
    public static final int attrIdsSheetIndex6 = 6;
    public static final int attrIdsTabsIndex3 = 3;
    public static final int attrIdsSheetIndex7 = 7;
    public static final int attrIdsRecyclerIndex0 = 0;
    /**
     * Fab constants name positions 0 and 2 of the three-entry attrIdsFab, skipping 1.
     */
    public static final int attrIdsFabIndex0 = 0;
    public static final int attrIdsSheetIndex8 = 8;
    public static final int attrIdsRecyclerIndex1 = 1;
    public static final int attrIdsFabIndex2 = 2;
    public static final int attrIdsSheetIndex9 = 9;
    public static final int attrIdsMainIndex0 = 0;
    public static final int attrIdsRecyclerIndex2 = 2;
    public static final int attrIdsToolbarIndex0 = 0;
    public static final int attrIdsSheetIndex10 = 10;
    public static final int attrIdsMainIndex1 = 1;
    public static final int attrIdsRecyclerIndex3 = 3;
    public static final int attrIdsToolbarIndex1 = 1;
    public static final int attrIdsSheetIndex11 = 11;
    public static final int attrIdsMainIndex2 = 2;
    public static final int attrIdsRecyclerIndex4 = 4;
    public static final int attrIdsToolbarIndex2 = 2;
    public static final int attrIdsRatingIndex0 = 0;
    public static final int attrIdsSheetIndex12 = 12;
    public static final int attrIdsMainIndex3 = 3;
    public static final int attrIdsRecyclerIndex5 = 5;
    public static final int attrIdsToolbarIndex3 = 3;
    public static final int attrIdsRatingIndex1 = 1;
    public static final int attrIdsSheetIndex13 = 13;
    public static final int attrIdsMainIndex7 = 7;
    public static final int attrIdsRecyclerIndex6 = 6;
    public static final int attrIdsToolbarIndex4 = 4;
    public static final int attrIdsSheetIndex14 = 14;
    public static final int attrIdsMainIndex9 = 9;
    public static final int attrIdsToolbarIndex5 = 5;
    public static final int attrIdsMenuIndex0 = 0;
    public static final int attrIdsSheetIndex15 = 15;
    public static final int attrIdsMainIndex10 = 10;
    /**
     * Compound constants run 1 to 15, then 18 and 19. attrIdsCompound has 22 entries, so positions
     * 0, 16, 17, 20 and 21 are unnamed.
     */
    public static final int attrIdsCompoundIndex1 = 1;
    public static final int attrIdsToolbarIndex6 = 6;
    public static final int attrIdsMenuIndex1 = 1;
    public static final int attrIdsSheetIndex16 = 16;
    public static final int attrIdsMainIndex12 = 12;
    public static final int attrIdsCompoundIndex2 = 2;
    public static final int attrIdsToolbarIndex7 = 7;
    public static final int attrIdsMenuIndex2 = 2;
    public static final int attrIdsSheetIndex17 = 17;
    public static final int attrIdsMainIndex13 = 13;
    public static final int attrIdsCompoundIndex3 = 3;
    public static final int attrIdsToolbarIndex8 = 8;
    public static final int attrIdsMenuIndex3 = 3;
    public static final int attrIdsSheetIndex18 = 18;
    public static final int attrIdsMainIndex14 = 14;
    public static final int attrIdsCompoundIndex4 = 4;
    public static final int attrIdsMenuIndex4 = 4;
    public static final int attrIdsSheetIndex19 = 19;
    public static final int attrIdsMainIndex15 = 15;
    public static final int attrIdsCompoundIndex5 = 5;
    public static final int attrIdsMenuIndex5 = 5;
    public static final int attrIdsSheetIndex20 = 20;
    public static final int attrIdsMainIndex17 = 17;
    public static final int attrIdsCompoundIndex6 = 6;
    public static final int attrIdsDividerIndex0 = 0;
    public static final int attrIdsMenuIndex6 = 6;
    public static final int attrIdsSheetIndex21 = 21;
    public static final int attrIdsMainIndex20 = 20;
    public static final int attrIdsCompoundIndex7 = 7;
    public static final int attrIdsDividerIndex1 = 1;
    public static final int attrIdsMenuIndex7 = 7;
    public static final int attrIdsSheetIndex22 = 22;
    public static final int attrIdsMainIndex22 = 22;
    public static final int attrIdsCompoundIndex8 = 8;
    public static final int attrIdsMenuIndex8 = 8;
    public static final int attrIdsSheetIndex23 = 23;
    public static final int attrIdsMainIndex25 = 25;
    public static final int attrIdsCompoundIndex9 = 9;
    public static final int attrIdsSpinnerIndex0 = 0;
    public static final int attrIdsMenuIndex9 = 9;
    public static final int attrIdsSheetIndex24 = 24;
    public static final int attrIdsMainIndex26 = 26;
    public static final int attrIdsCompoundIndex10 = 10;
    public static final int attrIdsSpinnerIndex1 = 1;
    public static final int attrIdsMenuIndex10 = 10;
    public static final int attrIdsSheetIndex25 = 25;
    public static final int attrIdsMainIndex27 = 27;
    public static final int attrIdsCompoundIndex11 = 11;
    public static final int attrIdsSpinnerIndex2 = 2;
    public static final int attrIdsMenuIndex11 = 11;
    public static final int attrIdsSheetIndex26 = 26;
    public static final int attrIdsMainIndex28 = 28;
    public static final int attrIdsCompoundIndex12 = 12;
    public static final int attrIdsSpinnerIndex3 = 3;
    public static final int attrIdsMenuIndex12 = 12;
    public static final int attrIdsSheetIndex27 = 27;
    public static final int attrIdsCompoundIndex13 = 13;
    public static final int attrIdsSpinnerIndex4 = 4;
    public static final int attrIdsMenuIndex13 = 13;
    public static final int attrIdsSheetIndex28 = 28;
    public static final int attrIdsThemeIndex0 = 0;
    public static final int attrIdsCompoundIndex14 = 14;
    public static final int attrIdsSpinnerIndex5 = 5;
    public static final int attrIdsMenuIndex14 = 14;
    public static final int attrIdsSheetIndex29 = 29;
    public static final int attrIdsCompoundIndex15 = 15;
    public static final int attrIdsMenuIndex15 = 15;
    public static final int attrIdsStyleIndex0 = 0;
    public static final int attrIdsCompoundIndex18 = 18;
    /**
     * TextInput constants, with 0 to 3 declared last, cover every position of the 23-entry
     * attrIdsTextInput, 0 through 22.
     */
    public static final int attrIdsTextInputIndex0 = 0;
    public static final int attrIdsMenuIndex16 = 16;
    /**
     * Pager constants name only positions 0 and 4, the first and last of the five-entry
     * attrIdsPager.
     */
    public static final int attrIdsPagerIndex0 = 0;
    public static final int attrIdsCompoundIndex19 = 19;
    public static final int attrIdsTextInputIndex1 = 1;
    public static final int attrIdsPagerIndex4 = 4;
    public static final int attrIdsTextInputIndex2 = 2;
    public static final int attrIdsNavIndex0 = 0;
    /**
     * Border constants cover positions 0 and 2 to 5 of the six-entry attrIdsBorder; position 1 has
     * none.
     */
    public static final int attrIdsBorderIndex0 = 0;
    public static final int attrIdsAppBarIndex0 = 0;
    public static final int attrIdsTextInputIndex3 = 3;
    public static final int attrIdsNavIndex1 = 1;
    public static final int attrIdsProgressIndex0 = 0;

    /**
     * Single entry, read through attrIdsThemeIndex0; the same id opens attrIdsCard.
     */
    public static final int[] attrIdsTheme = {16842931};

    /**
     * Single entry, read through attrIdsStyleIndex0.
     */
    public static final int[] attrIdsStyle = {16843071};

    /**
     * Zero-length, so any index read throws ArrayIndexOutOfBoundsException. attrIdsNone has the
     * same empty content but is a separate array object, so == between the two is false.
     */
    public static final int[] attrIdsEmpty = {};

    /**
     * Six ids. Five of them also appear in attrIdsMain, including 2130969745, the final entry of
     * both; only 2130968798 does not.
     */
    public static final int[] attrIdsBorder = {2130968642,2130968650,2130968798,2130969081,2130969602,2130969745};

    /**
     * Two ids, with no index constant in this class pointing into it.
     */
    public static final int[] attrIdsCheck = {2130968983,2130969134};

    /**
     * Eight ids, each position 0 to 7 named by an attrIdsFrameIndex constant.
     */
    public static final int[] attrIdsFrame = {16842994,2130968715,2130968718,2130969270,2130969271,2130969402,2130969543,2130969550};

    public static final int[] attrIdsNone = {};

    public static final int[] attrIdsPopup = {16843033,2130969568,2130969729,2130969730};

    /**
     * Four ids, each position named by attrIdsRippleIndex0 to 3.
     */
    public static final int[] attrIdsRipple = {16843074,2130969725,2130969726,2130969727};

    /**
     * Seven ids, all named by attrIdsRecyclerIndex0 to 6; its first entry, 16842804, also opens
     * attrIdsCompound.
     */
    public static final int[] attrIdsRecycler = {16842804,16843117,16843118,16843119,16843120,16843666,16843667};

    /**
     * 22 ids. Its values 2130969051, 2130969060, 2130969644 and 2130969699 are also the last four
     * of attrIdsSearch.
     */
    public static final int[] attrIdsCompound = {16842804,2130968636,2130968637,2130968638,2130968639,2130968640,2130968940,2130968941,2130968942,2130968943,2130968945,2130968946,2130968947,2130968948,2130968963,2130969015,2130969051,2130969060,2130969176,2130969263,2130969644,2130969699};

    /**
     * 127 ids, the longest array here; position 126, the last one named, holds 2130969810.
     */
    public static final int[] attrIdsAppBar = {16842839,16842926,2130968578,2130968579,2130968580,2130968581,2130968582,2130968583,2130968584,2130968585,2130968586,2130968587,2130968588,2130968589,2130968590,2130968592,2130968593,2130968594,2130968595,2130968596,2130968597,2130968598,2130968599,2130968600,2130968601,2130968602,2130968603,2130968604,2130968605,2130968606,2130968607,2130968608,2130968609,2130968610,2130968614,2130968615,2130968616,2130968617,2130968618,2130968635,2130968688,2130968707,2130968708,2130968709,2130968710,2130968711,2130968719,2130968720,2130968746,2130968757,2130968812,2130968813,2130968814,2130968816,2130968817,2130968818,2130968819,2130968837,2130968839,2130968849,2130968877,2130968919,2130968920,2130968921,2130968925,2130968930,2130968952,2130968953,2130968956,2130968957,2130968958,2130969094,2130969119,2130969266,2130969267,2130969268,2130969269,2130969272,2130969273,2130969274,2130969275,2130969276,2130969277,2130969278,2130969279,2130969280,2130969431,2130969432,2130969433,2130969453,2130969455,2130969470,2130969473,2130969474,2130969475,2130969516,2130969518,2130969519,2130969520,2130969560,2130969561,2130969610,2130969667,2130969669,2130969670,2130969671,2130969673,2130969674,2130969675,2130969676,2130969687,2130969688,2130969748,2130969749,2130969751,2130969752,2130969787,2130969801,2130969802,2130969803,2130969804,2130969805,2130969806,2130969807,2130969808,2130969809,2130969810};

    /**
     * Single entry, read through attrIdsSliderIndex0.
     */
    public static final int[] attrIdsSlider = {2130968619};

    /**
     * Four ids, all named by attrIdsSwitchIndex0 to 3.
     */
    public static final int[] attrIdsSwitch = {16843016,2130968743,2130968744,2130968745};

    /**
     * Four ids, all named by attrIdsTabsIndex0 to 3.
     */
    public static final int[] attrIdsTabs = {16843015,2130968712,2130968721,2130968722};

    /**
     * Eight ids, with no index constant pointing into it.
     */
    public static final int[] attrIdsTooltip = {2130968631,2130968632,2130968660,2130968811,2130968944,2130969065,2130969559,2130969710};

    /**
     * Nine ids, all named by attrIdsToolbarIndex0 to 8; 2130968923 also sits at position 11 of
     * attrIdsMain.
     */
    public static final int[] attrIdsToolbar = {16842927,16842948,16843046,16843047,16843048,2130968923,2130968928,2130969340,2130969539};

    /**
     * Four ids with no index constants; the first matches the single entry of attrIdsTheme.
     */
    public static final int[] attrIdsCard = {16842931,16842996,16842997,16843137};

    /**
     * Two ids, named by attrIdsDividerIndex0 and 1.
     */
    public static final int[] attrIdsDivider = {16843436,16843437};

    /**
     * Six ids, all named by attrIdsSpinnerIndex0 to 5; all but 16843232 also appear in
     * attrIdsTextInput.
     */
    public static final int[] attrIdsSpinner = {16842766,16842960,16843156,16843230,16843231,16843232};

    public static final int[] attrIdsTextInput = {16842754,16842766,16842960,16843014,16843156,16843230,16843231,16843233,16843234,16843235,16843236,16843237,16843375,2130968591,2130968611,2130968613,2130968621,2130968861,2130969114,2130969115,2130969413,2130969537,2130969754};

    /**
     * Nine ids; the first, 16842926, is also position 1 of attrIdsAppBar.
     */
    public static final int[] attrIdsChip = {16842926,16843052,16843053,16843054,16843055,16843056,16843057,2130969459,2130969592};

    /**
     * Three ids; 16843126 also sits at position 1 of attrIdsNav.
     */
    public static final int[] attrIdsFab = {16843126,16843465,2130969421};

    /**
     * Single entry, with no index constant.
     */
    public static final int[] attrIdsSeek = {2130969576};

    /**
     * Two ids, named by attrIdsRatingIndex0 and 1.
     */
    public static final int[] attrIdsRating = {2130969423,2130969429};

    /**
     * 17 ids, all named by attrIdsMenuIndex0 to 16.
     */
    public static final int[] attrIdsMenu = {16842970,16843039,16843296,16843364,2130968791,2130968852,2130968914,2130969067,2130969116,2130969178,2130969467,2130969468,2130969514,2130969515,2130969597,2130969606,2130969793};

    /**
     * Five ids, all named by attrIdsNavIndex0 to 4; the last, 2130969454, also sits at position 22
     * of attrIdsMain.
     */
    public static final int[] attrIdsNav = {16842930,16843126,16843131,16843362,2130969454};

    /**
     * 14 ids, with no index constant pointing into it.
     */
    public static final int[] attrIdsDialog = {16843044,16843045,16843074,2130969542,2130969562,2130969608,2130969609,2130969611,2130969719,2130969720,2130969721,2130969759,2130969769,2130969770};

    public static final int[] attrIdsSearch = {16842901,16842902,16842903,16842904,16842906,16842907,16843105,16843106,16843107,16843108,16843692,16844165,2130969051,2130969060,2130969644,2130969699};

    /**
     * 30 ids; positions 5 to 10 repeat positions 3 to 8 of attrIdsMain.
     */
    public static final int[] attrIdsSheet = {16842927,16843072,2130968713,2130968800,2130968801,2130968862,2130968863,2130968864,2130968865,2130968866,2130968867,2130969281,2130969283,2130969333,2130969341,2130969403,2130969404,2130969454,2130969598,2130969600,2130969601,2130969731,2130969735,2130969736,2130969737,2130969738,2130969739,2130969740,2130969742,2130969743};

    /**
     * Five ids; 16842970 also opens attrIdsMenu.
     */
    public static final int[] attrIdsPager = {16842752,16842970,2130969425,2130969428,2130969709};

    /**
     * Three ids, named by attrIdsProgressIndex0 to 2.
     */
    public static final int[] attrIdsProgress = {16842964,2130968652,2130968653};

    /**
     * Three ids, all named by attrIdsSnackIndex0 to 2; 16842994 is also the first entry of
     * attrIdsFrame.
     */
    public static final int[] attrIdsSnack = {16842960,16842994,16842995};
}
