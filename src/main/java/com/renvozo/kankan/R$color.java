package com.renvozo.kankan;

public final class R$color {
	/**
	 * Empty constructor; all members are static.
	 */
	public R$color() {
	}

	public static final int ashy = 2131099653;
	public static final int black = 2131099651;
	public static final int blank = 2131099658;
	public static final int blue = 2131099655;
	public static final int bluegrey = 2131099656;
	public static final int bubble_dark_background = 2131099648;
	public static final int button_selected = 2131099665;
	public static final int button_unselected = 2131099664;
	public static final int chat_title_name = 2131099667;
	public static final int gray = 2131099649;
	public static final int info_panel_bg = 2131099666;
	public static final int jingpingrey = 2131099657;
	public static final int light_gray = 2131099659;
	public static final int lightblack = 2131099660;
	public static final int lucency = 2131099652;
	public static final int mask = 2131099654;
	public static final int title_bg = 2131099663;
	public static final int traffic_bg = 2131099668;
	public static final int traffic_data = 2131099670;
	public static final int traffic_txt = 2131099669;
	public static final int transparent = 2131099662;
	public static final int white = 2131099650;
	public static final int window_bg = 2131099661;
}
