/*
 * Gives every screen that extends it a shared toolbar frame, a fixed start-up order and a
 * main-thread message path. onCreate first puts the fixed frame layout in place. It then inflates
 * the subclass's own layout into the frame's content container and calls initView, initData and
 * initListener, so views exist before data fills them and listeners attach last. Messages posted
 * to getHandler() pass through ProHandler, which checks server replies for a lost or disabled
 * login before calling the subclass's handler(msg). The remaining methods are small helpers for
 * toasts, loading dialogs, the keyboard, permissions and the app-wide disconnect-tips flag.
 */
package com.valtavia.jyss;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.valtavia.jyss.base.Share;
import com.wt.smallprint.Apps;
import com.wt.smallprint.base.BaseLoadingDialog;
import com.wt.weiutils.R;
import com.wt.weiutils.utils.AppManager;
import com.wt.weiutils.utils.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * A screen under the app's toolbar: the layout that setContentView() names goes below it, then
 * initView, initData and initListener run in that order. Replies sent to handler reach
 * handler(msg) on the main thread, past the same login checks as ProV4Fragment's.
 */
public abstract class ProActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Taken from the runtime class, so a subclass logs under its own name, e.g.
     * JigsawModelActivity.
     */
    public String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Created in onCreate and null before it, so a subclass's field initialisers can't use
     * getHandler().
     */
    private Handler handler;
    private Gson gson;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarRightText;
    private ImageView toolbarRightImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Paired with removeActivity in onDestroy.
        AppManager.getInstance().addActivity(this);
        gson = new Gson();
        handler = new ProHandler(this);
        // The frame must be set through super before any findViewById below, because the toolbar
        // views live in it; the no-argument setContentView() is the abstract layout getter, not
        // the platform method.
        super.setContentView(R.layout.base_fragment_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarRightText = findViewById(R.id.toolbar_right_text);
        toolbarRightImg = findViewById(R.id.toolbar_right_img);
        // Hidden so only the subclass's content shows under the toolbar.
        findViewById(R.id.empty_layout).setVisibility(View.GONE);
        findViewById(R.id.toolbar_back).setOnClickListener(v -> finish());
        FrameLayout container = findViewById(com.wt.smallprint.R.id.content_container);
        // With attachToRoot true, the inflated layout is added to the container directly; its id
        // comes from the subclass's setContentView().
        getLayoutInflater().inflate(setContentView(), container, true);
        // Order matters: initData may read views found in initView, and initListener runs after
        // the data is set.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * Called on the main thread for each message ProHandler lets through; a disabled-user reply
     * never arrives here.
     */
    protected abstract void handler(Message msg);

    public Handler getHandler() {
        return handler;
    }

    public Gson getGson() {
        return gson;
    }

    public Context getContext() {
        return this;
    }

    public String getTAG() {
        return TAG;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public TextView getToolbarRightText() {
        return toolbarRightText;
    }

    public ImageView getToolbarRightImg() {
        return toolbarRightImg;
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void setRightImagViewDrawable(int res) {
        toolbarRightImg.setImageResource(res);
        toolbarRightImg.setVisibility(View.VISIBLE);
    }

    public boolean isShowDisconnectTips() {
        return Apps.Companion.isShowDisconnectTips();
    }

    /**
     * Same value as isShowDisconnectTips(); the flag lives in the Apps companion, so every screen
     * reads and writes one process-wide value.
     */
    public boolean getShowDisconnectTips() {
        return isShowDisconnectTips();
    }

    public void setShowDisconnectTips(boolean show) {
        Apps.Companion.setShowDisconnectTips(show);
    }

    public void showToast(String msg) {
        // Centered, with no vertical offset.
        CustomToast.showToast(this, Gravity.CENTER, 0, msg);
    }

    public void showToastShort(String msg) {
        showToast(msg);
    }

    public void showLoading(String msg) {
        // Touch-outside and cancel are both on.
        BaseLoadingDialog.show(this, msg, true, true);
    }

    /** The last flag is taken as given and changes nothing here. */
    public void showLoading(String msg, boolean isTouchOut, boolean isCancel, boolean flag) {
        BaseLoadingDialog.show(this, msg, isTouchOut, isCancel);
    }

    public void hideLoading() {
        BaseLoadingDialog.dismiss(this);
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    public int getStatusBarHeight() {
        // Looks up the platform's own status_bar_height dimension by name; gives 0 when that
        // resource isn't found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void onHideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window holding the view, so any attached view of this screen
        // will do.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean checkPhotoPremission() {
        // True only when both storage permissions are granted.
        return hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasPermissions(String... permissions) {
        return EasyPermissions.hasPermissions(this, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty here; a subclass overrides it to act on a request's outcome.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Clears the login when the server says it was taken elsewhere (code 210) or the user is
     * disabled; a disabled user's reply goes no further.
     */
    static class ProHandler extends Handler {

        /**
         * Weak, so a queued message doesn't keep a finished screen in memory; messages that arrive
         * after it is collected are dropped.
         */
        private final WeakReference<ProActivity> weak;

        ProHandler(ProActivity activity) {
            // Bound to the main looper, so handler(msg) runs on the UI thread whatever thread
            // posts the message.
            super(Looper.getMainLooper());
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ProActivity activity = weak.get();
            if (activity == null) {
                return;
            }
            // A cheap text check before parsing: only strings containing "code" are parsed, and
            // other messages go straight to handler(msg).
            if (msg.obj instanceof String && ((String) msg.obj).contains("code")) {
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    // optString gives "" for a missing key, so replies without code or system_msg
                    // pass through unchanged; a code 210 reply clears the login but is still
                    // forwarded.
                    if ("210".equals(json.optString("code"))) {
                        activity.showToast("您的账号在其他地方登陆");
                        Share.Companion.clearUidOrToken(activity);
                    }
                    if ("用户被禁用或已删除".equals(json.optString("system_msg"))) {
                        activity.showToast("用户被禁用或已删除");
                        activity.showToast(json.optString("msg"));
                        Share.Companion.clearUidOrToken(activity);
                        return;
                    }
                } catch (JSONException e) {
                    // A string that isn't JSON is logged and still forwarded.
                    Log.e(activity.TAG, "not a JSON reply: " + msg.obj);
                }
            }
            activity.handler(msg);
        }
    }
}
