package com.renvozo.kankan;

public final class R$array {
	/**
	 * Empty constructor; the class only holds static constants.
	 */
	public R$array() {
	}

	/**
	 * The ten Banshi fields form one unbroken run, from BanshiZero at 2131165184 to BanshiNine at
	 * 2131165193, even though they are listed alphabetically here.
	 */
	public static final int BanshiEight = 2131165192;
	public static final int BanshiFive = 2131165189;
	public static final int BanshiFour = 2131165188;
	public static final int BanshiNine = 2131165193;
	public static final int BanshiOne = 2131165185;
	public static final int BanshiSeven = 2131165191;
	public static final int BanshiSix = 2131165190;
	public static final int BanshiThree = 2131165187;
	public static final int BanshiTwo = 2131165186;
	public static final int BanshiZero = 2131165184;
	public static final int Frame = 2131165194;
	public static final int Texture = 2131165195;
	public static final int copyWarning = 2131165228;
	public static final int example = 2131165196;
	/**
	 * The freedombackground suffixes skip 8 through 18, so no constant exists for those numbers,
	 * and a lookup by suffix must allow for the gap.
	 */
	public static final int freedombackground0 = 2131165205;
	public static final int freedombackground1 = 2131165206;
	public static final int freedombackground19 = 2131165213;
	public static final int freedombackground2 = 2131165207;
	public static final int freedombackground20 = 2131165214;
	public static final int freedombackground21 = 2131165215;
	public static final int freedombackground22 = 2131165216;
	public static final int freedombackground23 = 2131165217;
	public static final int freedombackground24 = 2131165218;
	public static final int freedombackground3 = 2131165208;
	public static final int freedombackground4 = 2131165209;
	public static final int freedombackground5 = 2131165210;
	public static final int freedombackground6 = 2131165211;
	public static final int freedombackground7 = 2131165212;
	public static final int freedomformat2 = 2131165197;
	public static final int freedomformat3 = 2131165198;
	public static final int freedomformat4 = 2131165199;
	public static final int freedomformat5 = 2131165200;
	public static final int freedomformat6 = 2131165201;
	public static final int freedomformat7 = 2131165202;
	public static final int freedomformat8 = 2131165203;
	public static final int freedomformat9 = 2131165204;
	/**
	 * Each pref_gallery setting has separate _choices and _values arrays, and within a pair the
	 * IDs differ by 5; for size, values is 2131165219 and choices is 2131165224. rename_mult
	 * (2131165223) falls between the two groups.
	 */
	public static final int pref_gallery_size_choices = 2131165224;
	public static final int pref_gallery_size_values = 2131165219;
	public static final int pref_gallery_slideshow_interval_choices = 2131165226;
	public static final int pref_gallery_slideshow_interval_values = 2131165221;
	public static final int pref_gallery_slideshow_transition_choices = 2131165227;
	public static final int pref_gallery_slideshow_transition_values = 2131165222;
	public static final int pref_gallery_sort_choices = 2131165225;
	public static final int pref_gallery_sort_values = 2131165220;
	public static final int rename_mult = 2131165223;
}
