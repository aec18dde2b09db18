/*
 * Holds a preview address and text content, which starts as an empty string, not null.
 */
package com.wt.smallprint.info;

public class TextInfo {

     public String preview;
    public String content = "";


}
