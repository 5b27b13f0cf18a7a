package com.amap.api.map3d;

public final class R {
	private R() {

	}

	/**
	 * drawable资源
	 */
	public static final class drawable {

		public static final int amap_map3d_offlinearrow_stop = 2131165276;
		public static final int amap_map3d_offlinearrow_start = 2131165275;
		public static final int amap_map3d_divider_vertical_bright_opaque = 2131165268;
		public static final int amap_map3d_offline_common_bar_bg = 2131165274;
		public static final int amap_map3d_downarrow = 2131165270;
		public static final int amap_map3d_route_history_close = 2131165278;
		public static final int amap_map3d_rightarrow = 2131165277;
		public static final int amap_map3d_down = 2131165269;
		public static final int amap_map3d_collapse = 2131165267;
		public static final int amap_map3d_expand = 2131165271;
		public static final int amap_map3d_group_collapse = 2131165272;
		public static final int amap_map3d_group_expand = 2131165273;
		public static final int amap_map3d_sousuo = 2131165280;
		public static final int amap_map3d_title_back = 2131165281;

		public static final int amap_map3d_shape = 2131165279;

		private drawable() {
		}
	}

	/**
	 * 字符串资源
	 */
	public static final class string {
		public static final int amap_map3d_app_name = 2131558478;

		private string() {
		}
	}

	/**
	 * style资源
	 */

	public static final class style {
		public static final int amap_map3d_AppBaseTheme = 2131624302;

		public static final int amap_map3d_AppTheme = 2131624303;

		private style() {
		}
	}

	public static final class layout {
		public static final int amap_map3d_offlinemap_group = 2131361886;
		public static final int amap_map3d_offlinemap_child = 2131361885;
		public static final int amap_map3d_expand_header = 2131361883;
		public static final int amap_map3d_mapdialog_layout = 2131361884;
		public static final int amap_map3d_service_offlinemap_layout = 2131361887;

		private layout() {
		}
	}

	public static final class dimen {
		public static final int amap_map3d_offline_down_title_hight = 2131099742;

		public static final int amap_map3d_width_title_leftImg = 2131099749;
		public static final int amap_map3d_offset_title = 2131099743;
		public static final int amap_map3d_offset_title_left = 2131099744;
		public static final int amap_map3d_title_text_size = 2131099747;
		public static final int amap_map3d_font_22 = 2131099730;
		public static final int amap_map3d_font_24 = 2131099731;
		public static final int amap_map3d_font_26 = 2131099732;
		public static final int amap_map3d_font_28 = 2131099733;
		public static final int amap_map3d_font_30 = 2131099734;
		public static final int amap_map3d_font_32 = 2131099735;
		public static final int amap_map3d_font_34 = 2131099736;
		public static final int amap_map3d_font_58 = 2131099737;

		public static final int amap_map3d_font_160 = 2131099728;
		public static final int amap_map3d_font_170 = 2131099729;

		public static final int amap_map3d_zero = 2131099750;
		public static final int amap_map3d_margin_left = 2131099738;


		public static final int amap_map3d_margin_right = 2131099740;

		public static final int amap_map3d_margin_padding = 2131099739;

		public static final int amap_map3d_normal_margin = 2131099741;

		public static final int amap_map3d_city_name_size = 2131099725;
		public static final int amap_map3d_city_progress_size = 2131099726;
		public static final int amap_map3d_city_size_size = 2131099727;
		public static final int amap_map3d_poi_title_size = 2131099746;
		public static final int amap_map3d_poi_field_size = 2131099745;
		public static final int amap_map3d_trace_spinner_padding = 2131099748;

		private dimen() {
		}
	}

	public static final class id {
		public static final int amap_map3d_group_image = 2131230807;
		public static final int amap_map3d_group_text = 2131230808;
		public static final int amap_map3d_download_header = 2131230796;
		public static final int amap_map3d_download_header_image = 2131230797;
		public static final int amap_map3d_download_header_text = 2131230798;
		public static final int amap_map3d_download_title_back = 2131230803;

		public static final int amap_map3d_download_title_text = 2131230805;
		public static final int amap_map3d_download_status_layout = 2131230802;

		public static final int amap_map3d_download_status_image = 2131230801;
		public static final int amap_map3d_download_progress_status = 2131230800;
		public static final int amap_map3d_download_listview = 2131230799;
		public static final int amap_map3d_header = 2131230809;

		public static final int amap_map3d_dialog_title = 2131230794;
		public static final int amap_map3d_dialog_status = 2131230793;
		public static final int amap_map3d_dialog_delete = 2131230792;

		public static final int amap_map3d_dialog_cancle = 2131230791;
		public static final int amap_map3d_city_header_image = 2131230789;

		public static final int amap_map3d_city_header = 2131230788;
		public static final int amap_map3d_city_listview = 2131230790;
		public static final int amap_map3d_progress = 2131230812;
		public static final int amap_map3d_search_input = 2131230813;
		public static final int amap_map3d_name = 2131230810;
		public static final int amap_map3d_name_size = 2131230811;

		public static final int amap_map3d_search_input_searchimg = 2131230815;
		public static final int amap_map3d_search_input_clean = 2131230814;
		public static final int amap_map3d_divider1 = 2131230795;
		public static final int amap_map3d_search_listview = 2131230816;
		public static final int amap_map3d_footer = 2131230806;

		private id() {
		}
	}

	public static final class attr {

		public static final int amap_map3d_progressTextColor = 0x7f030034;
		public static final int amap_map3d_progressTextSize = 0x7f030035;

		public static final int amap_map3d_progressColor = 0x7f030032;
		public static final int amap_map3d_progressText = 0x7f030033;

		private attr() {
		}
	}

	public static final class styleable {
		public static final int[] amap_map3d_DownloadProgressView = { R.attr.amap_map3d_progressColor, R.attr.amap_map3d_progressText, R.attr.amap_map3d_progressTextColor, R.attr.amap_map3d_progressTextSize };
		public static final int amap_map3d_DownloadProgressView_amap_map3d_progressColor = 0;
		public static final int amap_map3d_DownloadProgressView_amap_map3d_progressText = 1;

		public static final int amap_map3d_DownloadProgressView_amap_map3d_progressTextColor = 2;
		public static final int amap_map3d_DownloadProgressView_amap_map3d_progressTextSize = 3;

		private styleable() {
		}
	}

}
