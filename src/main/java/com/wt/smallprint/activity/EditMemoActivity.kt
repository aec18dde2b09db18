/*
 * Edits a memo drawn over a background image, then saves it to the draft box or sends it on to
 * printing. MemoInfo arrives as JSON in the "json" extra, and its edit-box geometry is scaled to
 * the screen. Saving and printing both take a screenshot of the scroll view and upload it, and
 * only the UPLOAD_CODE reply continues into saveDraftBox. That method reads isPrint to choose
 * between starting PrintAct and posting to the save endpoint, so isPrint must be set before
 * uploadPic is called. A successful PRINT_SAVE_CODE reply finishes the activity.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.jarlen.photoedit.utils.LittleUtil
import com.valtavia.jyss.ProActivity
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.base.Config
import com.wt.smallprint.base.TipsDialog
import com.wt.smallprint.info.MemoInfo
import com.wt.weiutils.utils.BitmapUtil
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.weight.BoldTextView
import kotlinx.android.synthetic.main.activity_memo_edit.*
import org.json.JSONObject

class EditMemoActivity : ProActivity() {


    /**
     * Set by each upload trigger and read later in saveDraftBox, once the upload reply arrives, to
     * choose between printing and saving.
     */
    private var isPrint: Boolean = false
    var memoInfo: MemoInfo? = null
    /**
     * When non-empty, this is sent as "id" in the save request, and it is replaced by the id in a
     * successful save reply.
     */
    var historyId = ""
    var type_id = ""
    override fun handler(msg: Message) {
        // Both reply codes deliver a JSON string in msg.obj, and it is parsed before the code is
        // checked.
        var jsonObject = JSONObject(msg.obj as String)
        when (msg.what) {
            Config.PRINT_SAVE_CODE -> {
                hideLoading()
                showToast(jsonObject.optString("msg"))
                if (jsonObject.optInt("code") == 200) {
                    // Here "data" is read as a string and parsed again, while the upload branch
                    // reads it as a nested object.
                    val jsonObject1 = JSONObject(jsonObject.optString("data"))
                    historyId = jsonObject1.optString("id")
                    finish()
                }
            }
            Config.UPLOAD_CODE -> {
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.getJSONObject("data")
                    val id = data.optString("id")
                    val url = data.optString("url")
                    // The uploaded screenshot's URL becomes the memo preview before saveDraftBox
                    // serializes the memo.
                    memoInfo!!.preview = url
                    saveDraftBox()
                } else {
                    // On a failed upload only the loading indicator is hidden, and no save or
                    // print follows.
                    hideLoading()
                }
            }
        }
    }

    override fun initView() {
        hideToolbar()
        findViewById<BoldTextView>(R.id.tvTitle).text = "便签编辑"
        findViewById<ImageView>(R.id.ivSave).visibility = View.VISIBLE
    }

    override fun initData() {
        // Missing extras fall back to empty strings, so later code can send them as they are and
        // test them with isNotEmpty.
        type_id = if (intent.getStringExtra("type_id") == null) {
            ""
        } else {
            intent.getStringExtra("type_id")!!
        }
        historyId = if (intent.getStringExtra("historyId") == null) {
            ""
        } else {
            intent.getStringExtra("historyId")!!
        }
        var json = intent.getStringExtra("json")
        memoInfo = gson!!.fromJson(json, MemoInfo::class.java)

        // Scale factor from the template's native imageWidth to the displayed width, which is the
        // screen width minus 64. For example, a 1080 px screen with imageWidth 508 gives 1016 /
        // 508 = 2, so an editLeft of 40 becomes an 80 px left margin.
        val width = LittleUtil.getScreenWidth(this) - 64f
        val multiple = width / memoInfo!!.imageWidth

        ImageUtil.getInstance().loadImage(this,ivBg, memoInfo!!.imageUrl)
        val params = edit.layoutParams as RelativeLayout.LayoutParams
        params.width = (memoInfo!!.editWidth * multiple).toInt()
        params.height = (memoInfo!!.editHeight * multiple).toInt()
        params.topMargin = (memoInfo!!.editTop * multiple).toInt()
        params.leftMargin = (memoInfo!!.editLeft * multiple).toInt()
        edit.layoutParams = params
        val content = memoInfo!!.content
        // Only non-empty content is copied into the editor.
        if (content!!.isNotEmpty()) {
            edit.setText(memoInfo!!.content)
        }
    }

    override fun initListener() {
        back.setOnClickListener {
            // An empty memo leaves without asking; otherwise the user is asked whether to save to
            // the draft box.
            if (edit.text.toString().isEmpty()) {
                finish()
                return@setOnClickListener
            }
            showSaveDialog()
        }
        ivPrint.setOnClickListener {
            // Printing requires Apps.isConnected to be true, while saving has no such check.
            if (!Apps.isConnected()) {
                showToast("请连接打印机")
                return@setOnClickListener
            }
            isPrint = true
            // The uploaded screenshot is taken with argument 200, while the bitmap sent to
            // printing in saveDraftBox is taken again with 0.
            val shotScrollView = BitmapUtil.shotScrollView(scrollView, 200)
            uploadPic(
                BitmapUtil.saveImg(
                    shotScrollView, System.currentTimeMillis().toString() + ".jpg",
                    this
                )
            )

        }
        ivSave.setOnClickListener {
            // Empty text is neither uploaded nor saved.
            if (edit.text.toString().isEmpty()) {
                return@setOnClickListener
            }
            isPrint = false
            val shotScrollView = BitmapUtil.shotScrollView(scrollView, 200)
            uploadPic(
                BitmapUtil.saveImg(
                    shotScrollView, System.currentTimeMillis().toString() + ".jpg",
                    this
                )
            )

        }
    }


    override fun setContentView(): Int = R.layout.activity_memo_edit

    private fun showSaveDialog() {
        val saveDlg = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    //保存
                    isPrint = false
                    val shotScrollView =
                        BitmapUtil.shotScrollView(scrollView, 200)
                    // Unlike the two buttons, the dialog's save path shows the loading indicator
                    // before the upload starts.
                    showLoading("")
                    uploadPic(
                        BitmapUtil.saveImg(
                            shotScrollView, System.currentTimeMillis().toString() + ".jpg",
                            this@EditMemoActivity
                        )
                    )
                } else if (view.id == R.id.tv_cancel) {
                    //不保存
                    finish()
                }
            }
        })
        saveDlg.apply {
            show()
            setTips("是否需要保存至草稿箱？")
            setCancelText("取消")
            setConfirmText("保存")
        }
    }


    /**
     * Posts the file as the "file" form field, and the reply comes back to handler with what set
     * to UPLOAD_CODE.
     */
    private fun uploadPic(imgPath: String) {
        HttpUtil.getInstance().postImageOneNoProgress(
            Config.UPLOAD_IMAGE_URL,
            imgPath,
            Config.UPLOAD_CODE,
            handler,
            "file"
        )
    }

    private fun saveDraftBox() {
        // The current editor text is written into memoInfo before it is serialized on either path.
        memoInfo!!.content = edit.text.toString()
        if (isPrint) {
            val shotScrollView =
                BitmapUtil.shotScrollView(scrollView, 0)
            // For printing, a fresh screenshot and the memo JSON go to PrintAct with contentType
            // 3, and this activity stays open.
            val intent = Intent(this, PrintAct::class.java)
            intent.putExtra(
                "compressPath",
                BitmapUtil.saveImg(
                    shotScrollView, System.currentTimeMillis().toString() + ".jpg",
                    this
                )
            )
            intent.putExtra(
                "contentType",
                3
            )
            intent.putExtra(
                "imageType",
                "editMemoImage"
            )
            intent.putExtra(
                "contentInfo",
                gson!!.toJson(memoInfo)
            )
            startActivity(intent)
        } else {
            // For saving, the request carries token, uid, type "3", type_id and the memo JSON, and
            // the reply arrives as PRINT_SAVE_CODE.
            val jsonObject = JSONObject()
            jsonObject.put("token", Share.getToken(this))
            jsonObject.put("uid", Share.getUid(this))
            jsonObject.put("type", "3")
            if (historyId.isNotEmpty()) {
                jsonObject.put("id", historyId)
            }
            jsonObject.put("type_id", type_id)
            jsonObject.put(
                "content",
                gson!!.toJson(memoInfo)
            )
            HttpUtil.getInstance().postJson(
                Config.PRINT_SAVE_URL,
                jsonObject.toString(),
                Config.PRINT_SAVE_CODE,
                "", handler
            )
            // Loading is shown after the request is queued and hidden in handler when the
            // PRINT_SAVE_CODE reply comes back.
            showLoading("")
        }
    }

}
