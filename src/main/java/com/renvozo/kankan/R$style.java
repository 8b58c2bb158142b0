package com.renvozo.kankan;

public final class R$style {
	public R$style() {
	}

	public static final int CustomWindowTitleText = 2131296261;
	public static final int Default = 2131296265;
	/**
	 * Default_NoTitleBar (2131296264) and Default (2131296265) are distinct styles with their own
	 * IDs.
	 */
	public static final int Default_NoTitleBar = 2131296264;
	public static final int OnscreenActionIcon = 2131296256;
	public static final int Theme_DeleteImageDialog = 2131296257;
	public static final int customCheckBox = 2131296262;
	public static final int customListView = 2131296263;
	public static final int dialog = 2131296259;
	public static final int style_material_previewdialog = 2131296260;
	public static final int sys_set_preacitivity = 2131296258;
	public static final int theme = 2131296266;
	public static final int webview = 2131296267;
}
