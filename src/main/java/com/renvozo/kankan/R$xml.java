package com.renvozo.kankan;

/**
 * XML resource IDs, type byte 0x05. appwidget_info = 0x7F050000 and gallery_preferences =
 * 0x7F050001.
 */
public final class R$xml {
	public R$xml() {
	}

	public static final int appwidget_info = 2131034112;
	public static final int gallery_preferences = 2131034113;
}
