/*
 * Shows a web page in a WebView and prints it by capturing the rendered page as a bitmap and
 * handing the saved image to PrintAct. The search field is the single source of the URL: initView
 * fills it from the "webUrl" extra, initData loads it, and the back and home buttons return it as
 * "resultUrl" with result code 7777. The print button checks in order for a connected printer,
 * then storage permission (request 334, answered in onRequestPermissionsResult), and only then
 * captures. Each finished page load shows or hides the print and home icons.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.valtavia.jyss.ProActivity
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.weiutils.utils.BitmapUtil
import com.wt.smallprint.utils.WebUtils
import com.wt.weiutils.utils.ToastUtils

import io.flutter.Log

import java.io.File
import java.util.concurrent.Callable

class PrintWebActivity : ProActivity() {
    /**
     * Whole-document drawing must be enabled before any WebView is created, so it is done here,
     * before the layout is inflated; it lets the capture include content outside the visible area.
     */
    override fun setContentView(): Int {
        WebView.enableSlowWholeDocumentDraw()
        return R.layout.activity_print_web
    }

    /**
     * Overwritten by every search action with the raw input, including empty input; the print
     * handler builds the intent's data Uri from it.
     */
    var htmlPth = "https://www.baidu.com"

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        hideToolbar();
        // The toolbar is hidden, so the title bar is padded by the status bar height to keep it
        // below the status bar.
        findViewById<LinearLayout>(R.id.titleBar_layout).setPadding(0, getStatusBarHeight(), 0, 0);
        // This extra decides the first page, because initData loads whatever text the search field
        // holds.
        var openUrl = intent.getStringExtra("webUrl")
        findViewById<EditText>(R.id.editSearch).setText(openUrl)
    }

    override fun initData() {
        val webSettings = findViewById<WebView>(R.id.webView).settings;
        //设置WebView属性，能够执行Javascript脚本
        webSettings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page will not load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // These three calls keep pages from reading local files through file URLs.
        webSettings.setAllowFileAccess(false)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        findViewById<WebView>(R.id.webView).requestFocus();//触摸焦点起作用.如果不设置，则在点击网页文本输入框时，不能弹出软键盘及不响应其他的一些事件。
        findViewById<WebView>(R.id.webView).setDrawingCacheEnabled(true);
        findViewById<WebView>(R.id.webView).setHorizontalScrollBarEnabled(true)//显示水平滚动条
        //这两个方法连用才能起到自适应网页分辨率、缩放比的功能
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setLoadsImagesAutomatically(true);//设置自动加载图片
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小

        webSettings.setDomStorageEnabled(true)
        webSettings.setDatabaseEnabled(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setLoadWithOverviewMode(true)
        // 100 keeps page text at its own size whatever the system font scale is.
        webSettings.textZoom = 100

        //其他细节操作
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.defaultTextEncodingName = "UTF-8"                        //设置编码格式
        webSettings.setGeolocationEnabled(true)
        // Runs on every finished load, so icon visibility always follows the most recent page.
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A URL beginning with this prefix hides both print and home; any other URL shows
                // them again. A null URL throws here.
                if (url!!.startsWith("https://mm.paperang.com")) {
                    findViewById<ImageView>(R.id.ivPrint).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivHome).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivPrint).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivHome).visibility = View.VISIBLE

                }
            }
        })

        // Loads the search field text, not htmlPth.
        findViewById<WebView>(R.id.webView).loadUrl(getLoadUrl())

    }

    override fun initListener() {
        // Walks back through WebView history first; the result is returned only once there is no
        // history left.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                //返回上级页面
                findViewById<WebView>(R.id.webView).goBack()//返回上一页面
            } else {
                val intent = intent
                // The search field text, which can differ from the page on screen after links are
                // followed inside the WebView.
                intent.putExtra("resultUrl", getLoadUrl())
                setResult(7777, intent)
                finish()
            }
        }
        // Unlike back, this finishes at once even when history exists.
        findViewById<ImageView>(R.id.ivHome).setOnClickListener {
            val intent = intent
            intent.putExtra("resultUrl", getLoadUrl())
            setResult(7777, intent)
            finish()
        }
        //搜索栏监听
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val changeText = findViewById<EditText>(R.id.editSearch)
                    val input = changeText.text.toString()
                    // Assigned before the empty check, so an empty search still replaces htmlPth.
                    htmlPth = input
                    if (input.isNotEmpty()) {
                        changeText.run {
                            onHideSoftInput(changeText)
                        }
                        // 热键 - 搜索
                        findViewById<WebView>(R.id.webView).loadUrl(input)
                    } else {
                        showToast("请输入网址")
                    }
                    true
                }
                else -> false
            }
        })
        findViewById<ImageView>(R.id.ivPrint).setOnClickListener {
            if (!Apps.isConnected()) {
                showToast("请连接打印机")
                return@setOnClickListener
            }

            // Without permission the click ends after the request; granting it does not resume
            // printing, so the user must tap print again.
            if (!this.checkPhotoPremission()) {
                ToastUtils.showErrorToast(
                    this,
                    "文件读写权限被禁用，请进入系统设置界面授权"
                )
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 334
                )
                return@setOnClickListener
            }

            // 截取webView内容，webCallable返回Bitmap
            val webCallable = WebUtils.capture(findViewById<WebView>(R.id.webView))

            // Wrapping capture, save and launch in one Callable lets the single try/catch below
            // cover all three, including a ClassCastException if the capture is not a Bitmap.
            var webCall = Callable<Any> {
                // 获取webView截图
                val webBitmaps = webCallable.call() as Bitmap
                // 保存为 当前时间.jpg
                val compressPath = BitmapUtil.saveImg(
                    webBitmaps,
                    "${System.currentTimeMillis()}.jpg",
                    context
                )

                val intent = Intent()
                // The data Uri treats htmlPth as a file path; the image PrintAct needs travels in
                // the "compressPath" extra.
                intent.setDataAndType(
                    Uri.fromFile(File(htmlPth)),
                    "vnd.android.cursor.dir/lysesoft.andexplorer.file"
                )
                intent.putExtra("compressPath", compressPath)
                intent.putExtra("imageType", "webPage")
                // An explicit class makes PrintAct the target regardless of the data type set
                // above.
                intent.setClass(
                    this@PrintWebActivity,
                    com.wt.smallprint.activity.PrintAct::class.java
                )
                startActivity(intent)
            }
            // A failure in capture, save or start is printed and told to the user.
            try {
                webCall.call()
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("打印失败")
            }

        }
    }

    /**
     * Messages sent to this handler are ignored.
     */
    override fun handler(msg: Message) {
    }

    /**
     * Shared by the initial load and both result paths, so all of them use what the field
     * currently shows.
     */
    private fun getLoadUrl(): String {
        return findViewById<EditText>(R.id.editSearch).text.toString()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 334 is handled; only the first result, the read permission, decides granted
        // or denied, and either outcome just logs, with a denial also showing a toast.
        if (requestCode == 334) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // read/write permission was granted(获得权限)
                Log.i(TAG, "onRequestPermissionsResult granted");

            } else {
                Log.i(TAG, "onRequestPermissionsResult denied");
                ToastUtils.showErrorToast(
                    this,
                    "文件读写权限被禁用，请进入系统设置界面授权"
                )

            }
        }
    }
}
