/*
 * Lists four layouts by photo count, from one to four, in that order.
 */
package com.wt.smallprint.info;

public enum JigsawType {
    ONE_PHOTO,
    TWO_PHOTO,
    THREE_PHOTO,
    FOUR_PHOTO;
}
