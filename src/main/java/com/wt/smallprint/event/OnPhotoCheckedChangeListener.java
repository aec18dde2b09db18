/*
 * Defines the callback that receives the current list of selected entries.
 */
package com.wt.smallprint.event;

import java.util.ArrayList;

public interface OnPhotoCheckedChangeListener {

    public  void onCheckedChange(ArrayList<String> selecetList);

}
