package com.renvozo.kankan;

/**
 * Attribute IDs, type byte 0x01. These same numbers appear inside the R$styleable arrays. For
 * example, orientation = 2130771970 = 0x7F010002.
 */
public final class R$attr {
	public R$attr() {
	}

	public static final int icons = 2130771968;
	public static final int keepEndSpace = 2130771971;
	public static final int modes = 2130771969;
	public static final int orientation = 2130771970;
}
