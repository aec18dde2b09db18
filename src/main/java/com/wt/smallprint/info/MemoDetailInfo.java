/*
 * Holds an image address, its integer size, and four integer edit edges.
 */
package com.wt.smallprint.info;

/**
 * image : 图片地址
 * imageWidth : 98
 * imageHeight : 110
 */

public class MemoDetailInfo {

    public String image;
    public int imageWidth;
    public int imageHeight;
    public int editLeft;
    public int editRight;
    public int editTop;
    public int editBottom;
}
