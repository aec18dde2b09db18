package com.wt.smallprint.base.callback;

import com.lzy.okgo.callback.StringCallback;

/**
 * The app's text reply callback for OkGo requests.
 */
public abstract class BaseCallback extends StringCallback {
}
