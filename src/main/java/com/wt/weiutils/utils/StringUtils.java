package com.wt.weiutils.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /** The start of every occurrence of key in src, ascending, occurrences not overlapping. */
    public static List<Integer> getIndexList(String src, String key) {
        List<Integer> list = new ArrayList<>();
        if (key.isEmpty()) {
            return list;
        }
        for (int i = src.indexOf(key); i >= 0; i = src.indexOf(key, i + key.length())) {
            list.add(i);
        }
        return list;
    }
}
