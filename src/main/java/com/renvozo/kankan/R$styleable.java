package com.renvozo.kankan;

public final class R$styleable {
	/**
	 * Empty constructor; all members are static.
	 */
	public R$styleable() {
	}

	/**
	 * Reordering this array without updating the two index constants below would make each read
	 * return the other attribute's value.
	 */
	public static final int[] EvenlySpacedLayout = { 2130771970, 2130771971 };
	public static final int EvenlySpacedLayout_keepEndSpace = 1;
	public static final int EvenlySpacedLayout_orientation = 0;
	/**
	 * A single-entry array whose value is not one of the R$attr IDs;
	 * Gallery_android_galleryItemBackground is 0 because it names the only slot.
	 */
	public static final int[] Gallery = { 16842828 };
	public static final int Gallery_android_galleryItemBackground = 0;

	/**
	 * Holds R$attr.icons (2130771968) and then R$attr.modes (2130771969), so icons is index 0 and
	 * modes is index 1.
	 */
	public static final int[] IconIndicator = { 2130771968, 2130771969 };
	public static final int IconIndicator_icons = 0;
	public static final int IconIndicator_modes = 1;

	/**
	 * Uses only the icons attribute, 2130771968, so its one index is 0. IconIndicator also holds
	 * that same ID at index 0.
	 */
	public static final int[] IconListPreference = { 2130771968 };
	public static final int IconListPreference_icons = 0;

	/**
	 * Holds 45 attribute IDs in ascending order, so valid indexes run from 0 to 44; none of them
	 * are R$attr values.
	 */
	public static final int[] View = {

	16842851, 16842852, 16842853, 16842854, 16842855, 16842856,
			16842857, 16842879, 16842960, 16842961, 16842962,
			16842963, 16842964, 16842965, 16842966, 16842967,
			16842968, 16842969, 16842970, 16842971, 16842972,
			16842973, 16842974, 16842975, 16842976, 16842977,
			16842978, 16842979, 16842980, 16842981, 16842982,
			16842983, 16842984, 16842985, 16843071, 16843072,
			16843285, 16843286, 16843342, 16843358, 16843375,
			16843379, 16843432, 16843433, 16843434, };
	/**
	 * The View_ constants are listed by name, not by position, and every position from 0 to 44 has
	 * exactly one constant. For example, background is 12, the thirteenth entry (16842964), and
	 * fadeScrollbars is 44, the last entry (16843434).
	 */
	public static final int View_android_background = 12;
	public static final int View_android_clickable = 29;
	public static final int View_android_contentDescription = 41;
	public static final int View_android_drawingCacheQuality = 32;
	public static final int View_android_duplicateParentState = 33;
	public static final int View_android_fadeScrollbars = 44;
	public static final int View_android_fadingEdge = 23;
	public static final int View_android_fadingEdgeLength = 24;
	public static final int View_android_fitsSystemWindows = 21;
	public static final int View_android_focusable = 18;
	public static final int View_android_focusableInTouchMode = 19;
	public static final int View_android_hapticFeedbackEnabled = 39;
	public static final int View_android_id = 8;
	public static final int View_android_isScrollContainer = 38;
	public static final int View_android_keepScreenOn = 37;
	public static final int View_android_longClickable = 30;
	public static final int View_android_minHeight = 35;
	public static final int View_android_minWidth = 34;
	public static final int View_android_nextFocusDown = 28;
	public static final int View_android_nextFocusLeft = 25;
	public static final int View_android_nextFocusRight = 26;
	public static final int View_android_nextFocusUp = 27;
	public static final int View_android_onClick = 40;
	public static final int View_android_padding = 13;
	public static final int View_android_paddingBottom = 17;
	public static final int View_android_paddingLeft = 14;
	public static final int View_android_paddingRight = 16;
	public static final int View_android_paddingTop = 15;
	public static final int View_android_saveEnabled = 31;
	public static final int View_android_scrollX = 10;
	public static final int View_android_scrollY = 11;
	public static final int View_android_scrollbarAlwaysDrawHorizontalTrack = 5;
	public static final int View_android_scrollbarAlwaysDrawVerticalTrack = 6;
	public static final int View_android_scrollbarDefaultDelayBeforeFade = 43;
	public static final int View_android_scrollbarFadeDuration = 42;
	public static final int View_android_scrollbarSize = 0;
	public static final int View_android_scrollbarStyle = 7;
	public static final int View_android_scrollbarThumbHorizontal = 1;
	public static final int View_android_scrollbarThumbVertical = 2;
	public static final int View_android_scrollbarTrackHorizontal = 3;
	public static final int View_android_scrollbarTrackVertical = 4;
	public static final int View_android_scrollbars = 22;
	public static final int View_android_soundEffectsEnabled = 36;
	public static final int View_android_tag = 9;
	public static final int View_android_visibility = 20;
}
