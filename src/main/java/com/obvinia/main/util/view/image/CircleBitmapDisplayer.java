package com.obvinia.main.util.view.image;

/**
 * 圆形图片显示（Universal-Image-Loader自带的CircleBitmapDisplayer）
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
