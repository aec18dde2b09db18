package com.wt.smallprint.info;

public class MemoInfo {

    /**
     * preview : 预览图地址
     * imageUrl :
     * content : 修改备忘录
     * imageWidth : 256
     * imageHeight : 128
     * editLeft : 105.5
     * editTop : 10
     * editWidth : 255.5
     * editHeight : 118
     */

    public String preview;
    public String imageUrl;
    public String content;
    /**
     * These are floats because the sample values have fractions, such as editLeft 105.5 and
     * editWidth 255.5.
     */
    public float imageWidth;
    public float imageHeight;
    public float editLeft;
    public float editTop;
    public float editWidth;
    public float editHeight;
}
