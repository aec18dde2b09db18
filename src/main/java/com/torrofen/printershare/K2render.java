/*
 * Static native bindings for a document renderer: load fonts, open and close a file, create and
 * delete a viewer, set DPI, and measure or draw pages and page tiles into an Android Bitmap. Every
 * method is static and native and returns an int, so the class keeps no Java state of its own.
 */
package com.torrofen.printershare;

import android.graphics.Bitmap;

public class K2render
{
	/**
	 * The only Java type here; openFile takes an instance of it as its last parameter, and its one
	 * method receives an int percent.
	 */
	public interface ReadingCallback
	{						// 回调接口
		public abstract void on_reading(int percent);
	}
	
	/**
	 * 初始化字体库
	 * */
	static public native int init(String[] lib_files);
	
	/**
	 * 直接打开文件
	 * */
	static public native int openFile(String filename, int optimize, String password,
	        ReadingCallback cb);
	
	/**
	 * 直接关闭文件
	 * */
	static public native int closeFile();
	
	/**
	 * 创建viewer
	 * */
	static public native int createViewer(String css, int bookmarkStyle);
	
	/**
	 * 删除viewer
	 * */
	static public native int deleteViewer();
	
	/**
	 * 销毁
	 * */
	static public native int destroy();
	
	/***
	 * 设置显示dpi
	 * 
	 * */
	static public native int setDPI(int dpi);
	
	static public native int getPageCount();
	
	/**
	 * 获取页面的宽高 page页码从0开始pageSize数组的第一个数为宽，第二个数为高
	 * */
	static public native int getPageSize(int page, int dpi, int[] pageSize);
	
	/**
	 * 画出页面存到bitmap里面
	 * */
	static public native int drawPage(int page, int srcX, int tileWidth, int tileHeight,
	        int tile_dpi, int srcTileWidth, int sourceTileHeight, boolean useEPDCache,
	        Bitmap bitmap);
	
}
