/*
 * Provides an abstract base Fragment that wraps each subclass's layout in a shared shell holding a
 * toolbar, an empty-state view and a content frame, then drives the subclass through fixed setup
 * hooks. onCreateView builds the shell once and reuses it, and onActivityCreated then calls
 * initView, initData and processLogic in that order. Visibility callbacks combine the resumed
 * state with setUserVisibleHint, and a flag makes the lazy-load hook fire once. A main-thread
 * ProHandler holds the fragment weakly, screens JSON message text for account-state fields and
 * forwards the rest to the abstract handler(msg). Small helpers cover toasts, number formatting,
 * permissions and video thumbnails.
 */
package com.valtavia.jyss.base

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.wt.smallprint.base.BaseLoadingDialog
import com.wt.weiutils.HHLog
import com.wt.weiutils.R
import com.wt.weiutils.utils.CustomToast

import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * Subclasses supply the content layout id, the three setup hooks and handler(msg); the
 * EasyPermissions callbacks default to doing nothing.
 */
abstract class ProV4Fragment : Fragment(), EasyPermissions.PermissionCallbacks {
    /**
     * Set in onCreate to a ProHandler bound to this fragment, so messages posted here are screened
     * before handler(msg) sees them.
     */
    var handler: Handler? = null
    open var gson: Gson? = null
    protected var toolbar: Toolbar? = null
    protected var toolbarRight: RelativeLayout? = null
    protected var toolbarRightImg: ImageView? = null
    protected var toolbarRightText: TextView? = null
    protected var toolbarTitle: TextView? = null
    protected var iv_back: ImageView? = null
    protected var backLayout: LinearLayout? = null
    protected var tv_back: TextView? = null
    /**
     * Hidden when the shell is built; public so callers can switch the empty state on over the
     * content.
     */
    var base_empty_layout: View? = null
    protected var content_layout: View? = null
    private var content_container: FrameLayout? = null
    private var base_layout: View? = null


    private var empty_text: TextView? = null

    /**
     * Cached from getActivity() in onCreate, so it stays null before then; ProHandler uses it for
     * toasts and for clearing login data.
     */
    var activity: Activity? = null

    var  inPutManager: InputMethodManager? = null


    /**
     * Read once in onCreate through Share; these are copies, so later changes made through Share
     * are not seen until a new onCreate.
     */
    var uid: Int = 0
    var token: String = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        HHLog.e("TAG","执行了onCreateView")
        // The shell is inflated only on the first call; every later call returns the same view
        // tree, so the toolbar and content references stay valid and views keep their state.
        if (base_layout == null) {
            base_layout = inflater.inflate(R.layout.base_fragment_layout, container, false)

            toolbar = base_layout!!.findViewById(R.id.toolbar)
            // The toolbar starts hidden; a subclass shows it with setToolBarVisible(true).
            hideToolbar()
            backLayout = base_layout!!.findViewById(R.id.toolbar_back)
            iv_back = base_layout!!.findViewById(R.id.iv_back)
            tv_back = base_layout!!.findViewById(R.id.tv_back)
            tv_back!!.visibility = View.GONE
            toolbarRight = base_layout!!.findViewById(R.id.right_layout)
            toolbarRightImg = base_layout!!.findViewById(R.id.toolbar_right_img)
            toolbarRightImg!!.visibility = View.GONE
            toolbarRightText = base_layout!!.findViewById(R.id.toolbar_right_text)
            toolbarRightText!!.visibility = View.GONE
            toolbarTitle = base_layout!!.findViewById(R.id.toolbar_title)
            base_empty_layout = base_layout!!.findViewById(R.id.empty_layout)
            base_empty_layout!!.visibility = View.GONE
            empty_text = base_layout!!.findViewById(R.id.base_empty_text)
            empty_text!!.text = ""
            content_container = base_layout!!.findViewById(com.wt.smallprint.R.id.content_container)
            // Inflated with a null root, so the layout's own root params are dropped and replaced
            // by the MATCH_PARENT params passed to addView below.
            content_layout = inflater.inflate(getRootLayoutResID(), null)
            content_layout!!.visibility = View.VISIBLE
            content_container!!.addView(
                content_layout,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        } else {
            // A reused shell may still be attached to the container from the previous view
            // creation; detaching it first avoids the exception a View throws when added to a
            // second parent.
            val parent = base_layout!!.parent
            if (parent != null) {
                (base_layout!!.parent as ViewGroup).removeView(base_layout)
            }
        }
        return base_layout
    }

    /**
     * 获取根节点Layout的id
     */
    protected abstract fun getRootLayoutResID(): Int

    /**
     * 初始化View 设置相关监听等
     *
     * @param savedInstanceState
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    /**
     * 内容设置
     *
     * @param savedInstanceState
     */
    protected abstract fun processLogic(savedInstanceState: Bundle?)

    /**
     * Runs after the shell exists, so the hooks can look views up with getViewById; initView
     * always precedes initData, which precedes processLogic.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        HHLog.e("TAG","执行了onActivityCreated")
        initView(savedInstanceState)
        initData()
        processLogic(savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HHLog.e("TAG","执行了onViewCreated")
    }

    open fun setToolBarVisible(isVisible: Boolean) {

        if (toolbar != null) {
            if (isVisible) {
                toolbar!!.visibility = View.VISIBLE
            } else {
                toolbar!!.visibility = View.GONE
            }
        }

    }

    /**
     * Dereferences toolbar directly; it is only safe to call once onCreateView has assigned the
     * toolbar.
     */
    protected open fun hideToolbar() {
        toolbar!!.visibility = View.GONE
    }

    open fun setToolBarColor(color: Int) {
        if (toolbar != null)
            toolbar!!.setBackgroundColor(color)
    }

    open fun setToolBarRes(res: Int) {
        if (toolbar != null)
            toolbar!!.setBackgroundResource(res)
    }

    open fun setBackBtnVisible(isVisible: Boolean) {
        if (backLayout != null) {
            if (isVisible) {
                backLayout!!.visibility = View.VISIBLE
            } else {
                backLayout!!.visibility = View.GONE

            }
        }
    }

    open fun getToolbarBack(): LinearLayout? {
        return backLayout
    }


    open fun setBackText(msg: String?) {
        if (tv_back != null) {
            tv_back!!.text = msg
            tv_back!!.visibility = View.VISIBLE
        }
    }

    open fun setBackBtnDrawable(res: Int) {
        if (iv_back != null) {
            iv_back!!.setImageResource(res)
            iv_back!!.visibility = View.VISIBLE
        }
    }


    /**
     * Unlike the null-checked setters above, the right-side helpers dereference their views
     * directly, so they need the shell from onCreateView.
     */
    open fun showRightView() {
        toolbarRight!!.visibility = View.VISIBLE
    }


    open fun hidRightView() {
        toolbarRight!!.visibility = View.GONE
    }


    open fun setRightTextView(msg: String?) {
        toolbarRightText!!.visibility = View.VISIBLE
        toolbarRightText!!.text=msg
    }


    open fun setTitle(msg: CharSequence?) {
        if (toolbarTitle != null)
            toolbarTitle!!.text = msg
    }

    open fun setRightImagViewDrawable(res: Int) {
        toolbarRightImg!!.setImageResource(res)
        toolbarRightImg!!.visibility = View.VISIBLE
    }

    /**
     * Only acts once resumed; before that, onResume reports visibility instead, so a page shown by
     * a pager is not reported twice.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isResumed) { // 如果已经onResume，则isResumed为true
            handleOnVisibilityChangedToUser(isVisibleToUser)
        }
    }

    /**
     * Together with setUserVisibleHint, visibility is reported only when the fragment is both
     * resumed and hinted visible.
     */
    override fun onResume() {
        super.onResume()

        if (userVisibleHint) { // 只有fragment对用户可见时才触发
            handleOnVisibilityChangedToUser(true)
        }
    }

    /**
     * Reports hidden only if the fragment had been hinted visible, mirroring onResume.
     */
    override fun onPause() {
        super.onPause()

        if (userVisibleHint) { // 只有fragment对用户可见时才触发
            handleOnVisibilityChangedToUser(false)
        }
    }

    /**
     * 根据fragment对用户是否可见，来确定是否触发数据加载
     *
     * @param isVisibleToUser
     */
    private fun handleOnVisibilityChangedToUser(isVisibleToUser: Boolean) {

        // Example: a pager page resumed with hint false reports nothing; when the hint turns true
        // it calls onLazyLoadOnce and onVisibleToUser; later resumes call onVisibleToUser alone.
        if (isVisibleToUser) {
            if (!mIsLoadedData) {
                mIsLoadedData = true

                onLazyLoadOnce()
            }

            onVisibleToUser()
        } else {

            onInvisibleToUser()
        }
    }

    /**
     * 第一次对用户可见时触发
     */
    protected open fun onLazyLoadOnce() {

    }

    /**
     * 对用户可见时触发
     */
    protected open fun onVisibleToUser() {

    }

    /**
     * 对用户不可见时触发
     */
    protected open fun onInvisibleToUser() {

    }


    /**
     * Set once the first visible event has fired; it is never reset, so onLazyLoadOnce runs at
     * most once per fragment instance.
     */
    protected var mIsLoadedData = false

    var viewList: ArrayList<View>? = ArrayList()

    /**
     * Searches the whole shell, toolbar included, not only the content layout, and needs
     * onCreateView to have run.
     */
    protected open fun <VT : View> getViewById(id: Int): VT {
        return base_layout!!.findViewById<VT>(id)
    }

    /**
     * Needs an attached activity: the Share lookups and the input manager both dereference it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity = super.getActivity()
        uid = Share.getUid(activity!!)
        token = Share.getToken(activity!!)
        handler = Companion.ProHandler(this)
        gson = Gson()
        inPutManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }


    /**
     * Hides the soft keyboard for the window that holds the given view; does nothing if the input
     * manager is null.
     */
    fun hideInPut(editText: View) {
        inPutManager?.hideSoftInputFromWindow(editText.getWindowToken(), 0) //隐藏键盘
    }

    fun isDebug(): Boolean {
        return isDebug
    }

    private val isDebug = true
    fun log(msg: String) {
        Log.i("toby", msg)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Shows str centred through CustomToast with a zero offset.
     */
    fun showShortToast(activity: Activity, str: String, time: Int = 0) {

        CustomToast.showToast(activity, Gravity.CENTER, 0, str)
    }

    /**
     * Changes the alpha of the whole activity window, typically used to dim it behind a popup.
     */
    fun setAlpha(activity: Activity, alpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }

    fun showToastShort(context: Context, str: String) {

        CustomToast.showToast(context, Gravity.CENTER, 0, str)

    }

    /**
     * 视频播放时、间转化格式
     *
     * @param second：单位s
     * @return
     */
    fun secondToMinute(second: Float): String {
        // Example: 125 gives min 2 and 125 % 60 = 5.0, formatted as "5", so the result is "2分5秒";
        // exactly 60 is not above 60 and gives "60秒".
        val min = (second / 60).toInt()
        return if (second > 60) {

            //分+秒
            stringToInt(min.toString()) + "分" + stringToInt((second % 60).toString()) + "秒"
        } else {
            //秒
            stringToInt(second.toString()) + "秒"
        }
    }

    /**
     * 显示转圈dialog
     */
    fun showLoading(msg: String) {
        // Uses the fragment's context, so it should be called while the fragment is attached.
        BaseLoadingDialog.show(context, msg, true, true)
    }


    /**
     * 消失转圈dialog
     */
    fun hideLoading() {
        BaseLoadingDialog.dismiss(context)
    }

    /**
     * Parses s as a BigDecimal and formats it with no decimals, using DecimalFormat's default
     * HALF_EVEN rounding: "30.5" gives "30" and "31.5" gives "32". Text that is not a decimal
     * number makes BigDecimal throw NumberFormatException.
     */
    fun stringToInt(s: String): String {
        val df = DecimalFormat("#0")
        val price = BigDecimal(s)
        return df.format(price)
    }

    /**
     * Always two decimals: 3.14159f gives "3.14" and 2f gives "2.00".
     */
    fun floatToString(ff: Float): String {
        val df = DecimalFormat("#0.00")
        return df.format(ff)
    }


    /**
     * Replaces the clipboard contents with msg as plain text.
     */
    fun copy(context: Context, msg: String) {
        val mClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        mClipboardManager.setText(msg)
    }

    fun setLine(searchView: SearchView, color: Int) {
        try {
            // Reads a field declared on the SearchView's runtime class by reflection; if it is
            // absent or inaccessible, the exception is printed and the view is left unchanged.
            val mViewField = searchView.javaClass.getDeclaredField("mSearchPlate")
            mViewField.isAccessible = true
            val mView = mViewField.get(searchView) as View
            mView.setBackgroundColor(color)

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Display height in pixels from the activity's default display; getW does the same for width.
     */
    fun getH(activity: Activity): Int {

        return activity.windowManager.defaultDisplay.height

    }

    fun getW(activity: Activity): Int {

        return activity.windowManager.defaultDisplay.width

    }

    /**
     * Both overloads need an attached context, since context is dereferenced.
     */
    fun hasPermissions(permsission: String): Boolean {
        return EasyPermissions.hasPermissions(context!!, permsission)
    }

    fun hasPermissions(vararg permissions: String): Boolean {
        return EasyPermissions.hasPermissions(context!!, *permissions)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied calls
        // on this fragment, which subclasses override.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    abstract fun handler(msg: Message)

    /**
     * Looks up the platform status_bar_height dimension; if the id is not found, the result stays
     * 0.
     */
    open fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var result = 0
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    interface OnGetBitmapCallBack {
        fun onBitmap(bitmap: Bitmap)
    }

    companion object {

        /**
         * 账号在其他地方登录或被禁用时提示并清除登录信息，其余消息交给handler(msg)
         */
        class ProHandler(fragment: ProV4Fragment) : Handler(Looper.getMainLooper()) {

            /**
             * Weak, so a message still queued on the main looper does not keep a destroyed
             * fragment in memory.
             */
            var weak: WeakReference<ProV4Fragment>? = null
            val fragment: ProV4Fragment?
                get() = weak!!.get()

            init {
                weak = WeakReference(fragment)
            }

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // A fragment already collected gets nothing.
                val fragment = this.fragment ?: return
                // Every message reaching this handler must carry a String in obj.
                val data = msg.obj as String
                // Empty text and the literal "null" skip the JSON checks and go straight to
                // handler(msg).
                if (data != "" && data != "null") {
                    // Only text containing "code" is parsed as JSON; anything else is forwarded
                    // unchanged.
                    if (data.contains("code")) {
                        val json = JSONObject(data)
                        val message = json.optString("system_msg")
                        val code = json.optString("code")
                        // Code "210" shows a toast and clears the stored uid or token, but does
                        // not stop the message: unless system_msg matches the check below,
                        // handler(msg) still receives it.
                        if (code == "210") {
                            fragment!!.showToastShort(fragment.activity!!, "您的账号在其他地方登陆")
                            Share.clearUidOrToken(fragment.activity!!)
                        }
                        // A matching system_msg shows two toasts, clears login data and swallows
                        // the message, so handler(msg) never sees it; for example {"code":"210"}
                        // with that system_msg clears login data twice and forwards nothing.
                        if (message == "用户被禁用或已删除") {
                            fragment!!.showToastShort(fragment.activity!!, "用户被禁用或已删除")
                            fragment.showToastShort(fragment.activity!!, json.optString("msg"))
                            Share.clearUidOrToken(fragment.activity!!)

                        } else {
                            fragment!!.handler(msg)
                        }
                    } else {
                        fragment!!.handler(msg)
                    }
                } else {
                    fragment!!.handler(msg)
                }
            }
        }

        /**
         * 获取bitmap 异步
         */
        class BitmapTask(val callBack: OnGetBitmapCallBack?) :
            AsyncTask<String, Int, Bitmap?>() {

            /**
             * params[0] is the source passed to setDataSource; frameAtTime returns a
             * representative frame, or null if none can be read.
             */
            override fun doInBackground(vararg params: String): Bitmap? {
                val media = MediaMetadataRetriever()
                var bitmap: Bitmap? = null
                try {
                    // Empty headers map; release runs in any case. An IllegalArgumentException
                    // from the source yields a null bitmap.
                    media.setDataSource(params[0], HashMap())
                    bitmap = media.frameAtTime
                } catch (e: IllegalArgumentException) {
                    bitmap = null
                } finally {
                    media.release()
                }

                return bitmap
            }

            /**
             * Runs on the main thread, so the callback may update views directly.
             */
            override fun onPostExecute(bitmap: Bitmap?) {
                super.onPostExecute(bitmap)
                // A null bitmap (no frame) is not handed to the callback.
                if (bitmap != null) callBack?.onBitmap(bitmap)
            }
        }
    }


}
