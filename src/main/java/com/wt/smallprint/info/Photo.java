package com.wt.smallprint.info;

/**
 * A picked photo, as the selection listeners in event/ name it.
 */
public class Photo {
}
