/*
 * Pairs an ImageView with a picture path and an upload name, both starting empty.
 */
package com.fenvato.vo;

import android.widget.ImageView;

/**
 *存放图片显示控件和路径文件名
 *
 */
public class ImagePickItem {

	public ImageView showImage = null;
	public String picPath = "";
	public String picUploadName = "";

	public ImagePickItem(ImageView img) {
		super();
		showImage = img;
	}

}
