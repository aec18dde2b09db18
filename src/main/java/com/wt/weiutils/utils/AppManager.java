/*
 * Keeps one shared list of activities, which callers add and remove themselves, and finishes every
 * listed activity of a given class.
 */
package com.wt.weiutils.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The screens that are open, so that one can be closed from another. */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy, so a removeActivity reached while finishing cannot disturb
        // the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // This is an exact class match, so subclasses are not finished.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
