/*
 * Renders a sample preview page of a document on a worker thread and reports the result through
 * the Handler. The converter depends on the file extension: PrintDocument for Word, PowerPoint and
 * Excel files, PrintPDF for PDF and PrintTxt for plain text. The constructor prepares a temp
 * sampleImage directory that serves as both the output path and the sample path. run builds the
 * converter and stores it in obj. getBitMapFilePth later casts obj using the same extension tests,
 * so it needs run to have assigned obj first. initRender works out a memory budget and a font list
 * for the office-document converter.
 */
package com.wt.smallprint.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.wt.smallprint.fileConverter.PrintDocument;
import com.wt.smallprint.fileConverter.PrintPDF;
import com.wt.smallprint.fileConverter.PrintTxt;
import com.wt.smallprint.help.DisplayUtil;
import com.wt.smallprint.help.FileDirectory;
import com.wt.smallprint.help.FlagStop;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/***
 * 此类主要把文件转换成图片 包括doc,docx,ppt,pptx,xls,xlsx,pdf,txt
 * 
 */
public class FileConvertToImage implements Runnable {
	/**
	 * Memory budget in kilobytes handed to PrintDocument; set only by initRender, which keeps it
	 * at 16384 or more.
	 */
	private int mem;
	// 库
	private String libPth;
	// 字体
	private String[] fronts;
	// 图片输出的路径
	private String outPth;
	// 实际的转换对象
	private Object obj;
	// 页边距
	int Margines = 1;
	// 预览文件的地址
	String previewFilePth;
	// 每个屏幕的宽和高
	private int width, height;
	// 页数
	int pages;
	// 线程结束标志
	FlagStop flag;
	// 传入到主线程中的handler
	Handler myHandler;
	Context context;
	/**
	 * Never filled by this class; getImageList returns whatever a caller has stored here, or null.
	 */
	public ArrayList<Bitmap> preview;
	public String samplePageoutPth;

	/**
	 * Builds "<temp dir>/sampleImage/" with a trailing separator and creates it if absent; outPth
	 * and samplePageoutPth end up naming the same directory.
	 */
	public FileConvertToImage(Context context, Handler handler, String previewFilePth, int width, int height) {

		this.context = context;
		this.myHandler = handler;
		this.previewFilePth = previewFilePth;
		this.width = width;
		this.height = height;
		System.out.println("file Pth = " + previewFilePth);
		this.samplePageoutPth = FileDirectory.getTempDir(this.context).getAbsolutePath() + File.separator
				+ "sampleImage" + File.separator;
		File dir = new File(samplePageoutPth);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		this.outPth = samplePageoutPth;
	}

	@Override
	public void run() {
		// Extension checks are case-sensitive, so a name ending in ".PDF" matches no branch and no
		// message is sent. Each branch renders a sample page, then reads the page count and sends
		// 292, or sends 293 alone when the document can't be converted.
		if (previewFilePth.endsWith(".doc") || previewFilePth.endsWith(".docx") || previewFilePth.endsWith(".ppt")
				|| previewFilePth.endsWith(".pptx") || previewFilePth.endsWith(".xls")
				|| previewFilePth.endsWith(".xlsx")) {
			// doc ,ppt ,xls的转换
			try {
				// An exception here is only printed, so any of mem, libPth and fronts not yet set
				// stay at their defaults (0 or null) when PrintDocument is built.
				initRender();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("yxw previewFilePth 2= " + previewFilePth + " libPth = " + libPth + " outPth = " + outPth);
			// 需要先把文件转出图片，才能使用所需要的文件
			obj = new PrintDocument(previewFilePth, fronts, outPth, mem, myHandler,width, height, Margines, flag);
			PrintDocument doc = (PrintDocument) obj;
			// -1 means no sample page could be made; any other count is replaced by getPages on
			// the next step.
			pages = doc.getExamplePreview(samplePageoutPth);
			if (pages == -1) {
				System.gc();
				myHandler.sendEmptyMessage(293);
				return;
			}
			pages = doc.getPages();
			System.out.println("yxw pages 4= " + pages);
			System.gc();
			myHandler.sendEmptyMessage(292);
		} else if (previewFilePth.endsWith(".pdf")) {
			obj = new PrintPDF(context, myHandler, previewFilePth, outPth, width, height, Margines, flag);
			PrintPDF doc = (PrintPDF) obj;
			try {
				pages = doc.getExampleBitmap(samplePageoutPth);
				if (pages == -1) {
					System.gc();
					myHandler.sendEmptyMessage(293);
					return;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				myHandler.sendEmptyMessage(293);
				return;
			}
			// getPages is called statically on PrintPDF, unlike the instance calls in the other
			// two branches.
			pages = PrintPDF.getPages();
			System.out.println("yxw pages 4= " + pages);
			System.gc();
			myHandler.sendEmptyMessage(292);
		} else if (previewFilePth.endsWith(".txt")) {
			// Converts 100 px and 14 px to sp for the TextSize and textSpace arguments of
			// PrintTxt.
			int TextSize = DisplayUtil.px2sp(context, 100);
			int textSpace = DisplayUtil.px2sp(context, 14);
			obj = new PrintTxt(myHandler, previewFilePth, outPth, context, width, height, TextSize, textSpace, Margines,
					flag);
			PrintTxt doc = (PrintTxt) obj;
			pages = doc.getExamplePage(samplePageoutPth);
			if (pages == -1) {
				System.gc();
				myHandler.sendEmptyMessage(293);
				return;
			}
			pages = doc.getPages();
			System.gc();
			myHandler.sendEmptyMessage(292);
		}
	}
	/**
	 * 返回样例文件
	 */
	public ArrayList<Bitmap> getImageList() {
		return preview;
	}

	/**
	 * Returns the page image paths of whichever converter run created, chosen by the same
	 * case-sensitive extension tests; any other extension returns null.
	 */
	public ArrayList<String> getBitMapFilePth() {
		if (previewFilePth.endsWith(".doc") || previewFilePth.endsWith(".docx") || previewFilePth.endsWith(".ppt")
				|| previewFilePth.endsWith(".pptx") || previewFilePth.endsWith(".xls")
				|| previewFilePth.endsWith(".xlsx")) {
			PrintDocument d2 = (PrintDocument) obj;
			return d2.getBitmapPthList();
		} else if (previewFilePth.endsWith(".pdf")) {
			PrintPDF d3 = (PrintPDF) obj;
			return d3.getBitmapPthList();
		} else if (previewFilePth.endsWith(".txt")) {
			PrintTxt d4 = (PrintTxt) obj;
			return d4.getBitmapPthList();
		}
		return null;
	}


	// 获取相应的信息
	private boolean initRender() throws Exception {
		// 获取手机内存
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			// availMem is in bytes, so dividing by 1024 gives KB, the same unit as the kB figures
			// in /proc/meminfo.
			this.mem = (int) (mi.availMem / 1024);
		}
		File file = new File("/proc/meminfo");
		if (!file.exists()) {

		}
		DataInputStream localDataInputStream = new DataInputStream(new FileInputStream(file));
		String str = null;
		// Stops at the MemTotal line; if there is none, the loop ends with str null and i stays 0.
		while ((str = localDataInputStream.readLine()) != null) {
			if (str.startsWith("MemTotal:")) {
				break;
			}
		}
		localDataInputStream.close();
		int i = 0;
		if (str != null) {
			int beginIndex = str.indexOf(":");
			int endIndex = str.indexOf("kB");
			// Takes the digits between ':' and "kB", so "MemTotal:    3881216 kB" gives 3881216; a
			// line missing either marker gives 0.
			i = (beginIndex > 0) && (endIndex > beginIndex)
					? Integer.parseInt(str.substring(beginIndex + 1, endIndex).trim()) : 0;
		}
		if (i != -1) {
			// When parsing gave 0, j is -65536, which never exceeds mem, so the available-memory
			// figure is kept.
			int j = i - 65536;
			if (j > this.mem)
				this.mem = j;
		}
		if (this.mem < 16384)
			this.mem = 16384;

		// Resolves the renderer library path and the font file list; PrintDocument receives the
		// font list as fronts.
		this.libPth = FileDirectory.checkLibFile(context, "docs_ttf", "libdocsrenderJNI.so");
		this.fronts = FileDirectory.getFronts(context);
		return true;
	}

}
