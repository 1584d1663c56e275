/*
 * Holds fixed integer resource ids, grouped into nested classes by kind. In the shown code,
 * main_preview_view and main_viewfinder_view go to findViewById, qrcode_main goes to
 * setContentView and Raw.beep goes to the beep player. The values are written by hand, not
 * generated at build time. Each one must therefore equal the id the packaged resources actually
 * receive, or lookups find nothing or the wrong resource.
 */
package com.pelmezo.qrcode;

/**
 * 组件IDS类
 */
public final class ResourceIds {

	/**
	 * Mixes view ids looked up in the layout with ids whose names match scanner steps such as
	 * decode, quit and restart_preview.
	 */
	public static final class Id {

		public static final int encode_failed = 0x7f0a0004;
		public static final int encode_succeeded = 0x7f0a0005;
		public static final int search_book_contents_failed = 0x7f0a0016;
		public static final int search_book_contents_succeeded = 0x7f0a0017;
		public static final int auto_focus = 0x7f0a0000;
		public static final int decode = 0x7f0a0001;
		public static final int decode_failed = 0x7f0a0002;
		public static final int decode_succeeded = 0x7f0a0003;
		public static final int launch_product_query = 0x7f0a0008;
		public static final int quit = 0x7f0a000e;
		public static final int restart_preview = 0x7f0a0014;
		public static final int return_scan_result = 0x7f0a0015;
		/**
		 * Both must be ids of views inside the qrcode_main layout, because BaseQRCodeAty finds
		 * them after setContentView with it.
		 */
		public static final int main_preview_view = 0x7f0a08fa;
		public static final int main_viewfinder_view = 0x7f0a08fb;
	}

	/**
	 * Flash toggles, an application icon, and nine numbered background and foreground drawables
	 * for cards.
	 */
	public static final class Drawable2 {

		public static final int flash_off = 0x7f02022a;
		public static final int flash_on = 0x7f02022b;
		public static final int qrcodecard_bg_1 = 0x7f0204a5;
		public static final int qrcodecard_bg_2 = 0x7f0204a6;
		public static final int qrcodecard_bg_3 = 0x7f0204a7;
		public static final int qrcodecard_bg_4 = 0x7f0204a8;
		public static final int qrcodecard_bg_5 = 0x7f0204a9;
		public static final int qrcodecard_bg_6 = 0x7f0204aa;
		public static final int qrcodecard_bg_7 = 0x7f0204ab;
		public static final int qrcodecard_bg_8 = 0x7f0204ac;
		public static final int qrcodecard_bg_9 = 0x7f0204ad;
		public static final int qrcodecard_fg_1 = 0x7f0204ae;
		public static final int qrcodecard_fg_2 = 0x7f0204af;
		public static final int qrcodecard_fg_3 = 0x7f0204b0;
		public static final int qrcodecard_fg_4 = 0x7f0204b1;
		public static final int qrcodecard_fg_5 = 0x7f0204b2;
		public static final int qrcodecard_fg_6 = 0x7f0204b3;
		public static final int qrcodecard_fg_7 = 0x7f0204b4;
		public static final int qrcodecard_fg_8 = 0x7f0204b5;
		public static final int qrcodecard_fg_9 = 0x7f0204b6;
		public static final int icon = 0x7f02025f;// 应用程序图标
	}

	/**
	 * Layout set as the scanner activity's content view.
	 */
	public static final class Layout2 {
		public static final int qrcode_main = 0x7f0301aa;

	}

	/**
	 * Ids whose names refer to viewfinder drawing, result display and sharing views.
	 */
	public static final class Widget {

		public static final int possible_result_points = 0x7f080043;
		public static final int contents_text = 0x7f080019;
		public static final int encode_view = 0x7f080020;
		public static final int help_button_view = 0x7f080027;
		public static final int help_view = 0x7f080028;
		public static final int result_image_border = 0x7f08004e;
		public static final int result_minor_text = 0x7f08004f;
		public static final int result_points = 0x7f080050;
		public static final int result_text = 0x7f080051;
		public static final int result_view = 0x7f080052;
		public static final int sbc_header_text = 0x7f080053;
		public static final int sbc_header_view = 0x7f080054;
		public static final int sbc_layout_view = 0x7f080055;
		public static final int sbc_list_item = 0x7f080056;
		public static final int sbc_page_number_text = 0x7f080057;
		public static final int sbc_snippet_text = 0x7f080058;
		public static final int share_text = 0x7f08005a;
		public static final int share_view = 0x7f08005b;
		public static final int status_text = 0x7f080065;
		public static final int status_view = 0x7f080066;
		public static final int transparent = 0x7f08006f;
		public static final int viewfinder_frame = 0x7f080084;
		public static final int viewfinder_laser = 0x7f080085;
		public static final int viewfinder_mask = 0x7f080086;
	}

	public static final class Raw {

		/**
		 * Sound loaded through openRawResourceFd and played once per successful decode.
		 */
		public static final int beep = 0x7f060001;
	}
}
