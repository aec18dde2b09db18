package com.wt.smallprint.edit;

public class OperateConstants {
    public static final String FACE_BY = "by3500";
    public static final String FACE_BYGF = "bygf3500";

    /**
     * The corner codes that MyImageView's pointOnCorner and MyTouchListener.onTouchType use.
     */
    public static final int LEFTBOTTOM = 4;
    public static final int RIGHTBOTTOM = 3;
    public static final int RIGHTTOP = 2;
    public static final int LEFTTOP = 1;
}
