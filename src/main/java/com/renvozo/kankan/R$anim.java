/*
 * Holds int identifiers for animation resources, one static final constant per name, so code
 * refers to an animation by field rather than by literal number. Nothing is computed at run time:
 * a caller reads a field and passes its value wherever an animation resource ID is expected. The
 * values rise by one in listed order, from activity_enter at 2130968576 to vertical_rotate at
 * 2130968609.
 */
package com.renvozo.kankan;

public final class R$anim {
	/**
	 * The constructor does nothing, and every member is static, so an instance carries no state.
	 */
	public R$anim() {
	}

	public static final int activity_enter = 2130968576;
	public static final int activity_exit = 2130968577;
	public static final int activity_finish = 2130968578;
	public static final int alpha1 = 2130968579;
	public static final int alpha2 = 2130968580;
	public static final int closetabmenu = 2130968581;
	public static final int cutbtns_close = 2130968582;
	public static final int cutbtns_open = 2130968583;
	public static final int effect_last = 2130968584;
	public static final int effect_last_fake = 2130968585;
	public static final int effect_next = 2130968586;
	public static final int effect_next_1 = 2130968587;
	public static final int effect_next_fake = 2130968588;
	public static final int footer_appear = 2130968589;
	public static final int footer_disappear = 2130968590;
	public static final int horizontal_rotate = 2130968591;
	public static final int left_rotate = 2130968592;
	public static final int right_rotate = 2130968593;
	public static final int scale = 2130968594;
	public static final int slide_in = 2130968595;
	/**
	 * slide_in_right (2130968596) and slide_in_rights (2130968597) are separate entries, so a
	 * one-letter slip in a reference still compiles but loads the other animation.
	 */
	public static final int slide_in_right = 2130968596;
	public static final int slide_in_rights = 2130968597;
	public static final int slide_in_vertical = 2130968598;
	public static final int slide_out = 2130968599;
	public static final int slide_out_left = 2130968600;
	public static final int slide_out_vertical = 2130968601;
	public static final int submenu = 2130968602;
	public static final int submenu_close = 2130968603;
	public static final int submenu_open = 2130968604;
	public static final int submenus = 2130968605;
	public static final int tip = 2130968606;
	public static final int transition_in = 2130968607;
	public static final int transition_out = 2130968608;
	public static final int vertical_rotate = 2130968609;
}
