package com.renvozo.kankan;

public final class R$layout {
	/**
	 * Empty constructor; no instance state exists.
	 */
	public R$layout() {
	}

	public static final int about = 2130903040;
	public static final int at_listview = 2130903041;
	/**
	 * big_handler_activity (2130903042) and big_handler_jumpout_activity (2130903043) are distinct
	 * layouts despite the shared prefix.
	 */
	public static final int big_handler_activity = 2130903042;
	public static final int big_handler_jumpout_activity = 2130903043;
	public static final int cropimage = 2130903044;
	public static final int custom_gallery_title = 2130903045;
	public static final int delete_image = 2130903046;
	public static final int detailsview = 2130903047;
	public static final int dialog_view = 2130903048;
	public static final int effectgridview_item = 2130903049;
	public static final int effecthead_line = 2130903050;
	public static final int effectpopwindow = 2130903051;
	public static final int effectview = 2130903052;
	public static final int folder_chooser = 2130903053;
	public static final int folder_list_item = 2130903054;
	public static final int freedom = 2130903055;
	public static final int freedombggridview_item = 2130903056;
	public static final int gallery_picker_item = 2130903057;
	public static final int gallerypicker = 2130903058;
	public static final int gallerypicker_head_line = 2130903059;
	public static final int gallerypicker_no_images = 2130903060;
	public static final int grid_items = 2130903061;
	public static final int head_line = 2130903062;
	public static final int hide_listitem = 2130903063;
	public static final int hide_recover = 2130903064;
	public static final int image_gallery = 2130903065;
	public static final int item = 2130903066;
	public static final int jingpin_item = 2130903067;
	public static final int joint = 2130903068;
	public static final int listview_item = 2130903069;
	public static final int load = 2130903070;
	public static final int modify_gallery = 2130903071;
	public static final int more_view = 2130903072;
	public static final int movie_view = 2130903073;
	public static final int mylistview_item = 2130903074;
	public static final int oauth_authorize_webview = 2130903075;
	public static final int photo_frame = 2130903076;
	public static final int pintugridview = 2130903077;
	public static final int pintusetstyle = 2130903078;
	public static final int popwindow = 2130903079;
	public static final int preference = 2130903080;
	public static final int puzzle_template = 2130903081;
	public static final int rename_alert_dialog = 2130903082;
	public static final int rotatedirection = 2130903083;
	public static final int saveandshare = 2130903084;
	public static final int scroll_view_activity = 2130903085;
	public static final int setliststyle = 2130903086;
	public static final int settinghead = 2130903087;
	public static final int share_pic_qzone = 2130903088;
	public static final int share_pic_renren = 2130903089;
	public static final int share_pic_sina = 2130903090;
	public static final int share_pic_tencent = 2130903091;
	public static final int shelterview = 2130903092;
	public static final int sina_face_grid_item = 2130903093;
	public static final int sinafriends = 2130903094;
	/**
	 * small_handler_activity (2130903095) and small_handler_list_activity (2130903096) are
	 * separate entries, and picking the wrong one still compiles.
	 */
	public static final int small_handler_activity = 2130903095;
	public static final int small_handler_list_activity = 2130903096;
	public static final int system_edit = 2130903097;
	public static final int tab_activity = 2130903098;
	public static final int tab_host = 2130903099;
	public static final int tab_view = 2130903100;
	public static final int template_item = 2130903101;
	public static final int toast_view = 2130903102;
	public static final int umeng_common_download_notification = 2130903103;
	public static final int view_null = 2130903104;
	/**
	 * viewimage (2130903105) and viewimage1 (2130903106) are separate layouts; the trailing digit
	 * is part of the name and is not an index.
	 */
	public static final int viewimage = 2130903105;
	public static final int viewimage1 = 2130903106;
	public static final int welcome = 2130903107;
}
