/*
 * Holds an editable text block together with a list of placed images and a preview address. Sizes,
 * positions, spacing and font size are floats, so they keep fractional values such as 60.56. Every
 * numeric field is a primitive, so a value that is never set reads as 0, not null.
 */
package com.wt.smallprint.info;

import java.util.List;

public class EditTextImageInfo {

    /**
     * text : {"alignment":{"mode":0,"indent":0},"rowSpacing":22.04,"underline":0,"deleteLine":0,"italics":0,"bold":0,"fontSize":60.56,"content":"..."}
     * images : [{"width":194.56,"height":194.56,"marginLeft":5.56,"marginTop":9.76,"rotate":0.83,"zoom":1,"imageUrl":"..."}]
     */

    public TextDTO text;
    public List<ImagesDTO> images;
    public String preview;


    public static class TextDTO {
        /**
         * alignment : {"mode":0,"indent":0}
         * rowSpacing : 22.04
         * underline : 0
         * deleteLine : 0
         * italics : 0
         * bold : 0
         * fontSize : 60.56
         * content : 文字内容
         */

        public AlignmentDTO alignment;
        /**
         * Spacing and font size are floats because the documented sample values are fractional,
         * 22.04 and 60.56.
         */
        public float rowSpacing;
        /**
         * The four style fields are ints rather than booleans and are 0 in the documented sample.
         */
        public int underline;
        public int deleteLine;
        public int italics;
        public int bold;
        public float fontSize;
        public String content;

        /**
         * The alignment's mode and indent are both plain ints, 0 in the sample.
         */
        public static class AlignmentDTO {
            /**
             * mode : 0
             * indent : 0
             */

            public int mode;
            public int indent;
        }
    }

    /**
     * Each image's size, margins, rotate and zoom are floats; the sample has rotate 0.83 and zoom
     * 1.
     */
    public static class ImagesDTO {
        /**
         * width : 194.56
         * height : 194.56
         * marginLeft : 5.56
         * marginTop : 9.76
         * rotate : 0.83
         * zoom : 1
         * imageUrl : 图片地址
         */

        public float width;
        public float height;
        public float marginLeft;
        public float marginTop;
        public float rotate;
        public float zoom;
        public String imageUrl;
    }
}
