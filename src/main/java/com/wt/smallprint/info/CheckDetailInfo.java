/*
 * Holds one detail record whose fields follow the JSON keys documented below: a preview address,
 * several positioned image blocks, two coloured lines, a flag for the bottom line, and a list of
 * text strings. Every numeric and flag field is boxed, so a key that is absent stays null rather
 * than zero or false.
 */
package com.wt.smallprint.info;

import java.util.ArrayList;

public class CheckDetailInfo {
    /**
     * preview : 预览图地址
     * topImg : {"imgUrl":"...","marginLeft":286,"marginRight":0,"width":444,"height":668}
     * bottomImg : {"imgUrl":"...","marginLeft":323,"marginRight":64,"width":430,"height":405}
     * showBottomLine : false
     * imageLabel : {"imgUrl":"...","marginLeft":0,"marginRight":157,"width":160,"height":160}
     * imageLeft : {"imgUrl":"...","marginLeft":0,"marginRight":0,"width":100,"height":100}
     * imageRight : {"imgUrl":"...","marginLeft":0,"marginRight":0,"width":100,"height":100}
     * lineLeft : {"marginLeft":8,"marginRight":0,"color":"#47CAFF","width":2}
     * lineRight : {"marginLeft":6,"marginRight":0,"color":"#58D76F","width":2}
     * contentArr : 文字内容列表
     */

    public String preview;
    public ImgDTO topImg;
    public ImgDTO bottomImg;
    /**
     * This is boxed, so it is null when the key is absent, and unboxing it to boolean needs a null
     * check first.
     */
    public Boolean showBottomLine;
    public ImgDTO imageLabel;
    public ImgDTO imageLeft;
    public ImgDTO imageRight;
    public LineDTO lineLeft;
    public LineDTO lineRight;
    public ArrayList<String> contentArr;


    /**
     * Holds an image address with two margins and a size; its Integer fields stay null when the
     * key is absent, so read them with a null check.
     */
    public static class ImgDTO {
        /**
         * imgUrl : 图片地址
         * marginLeft : 286
         * marginRight : 0
         * width : 444
         * height : 668
         */

        public String imgUrl;
        public Integer marginLeft;
        public Integer marginRight;
        public Integer width;
        public Integer height;
    }

    /**
     * Holds a line's two margins, its width and its colour.
     */
    public static class LineDTO {
        /**
         * marginLeft : 8
         * marginRight : 0
         * color : #47CAFF
         * width : 2
         */

        public Integer marginLeft;
        public Integer marginRight;
        /**
         * The colour is kept as text in the documented hex form such as #47CAFF, and nothing here
         * parses it.
         */
        public String color;
        public Integer width;
    }
}
