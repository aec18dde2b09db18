/*
 * Runs a screen for editing a styled text block with image layers stacked in parentLayout, and for
 * saving that layout as a draft or sending it to print. initData fills editInfo from the "json"
 * extra, or builds defaults, then restores text style, line spacing, alignment, indent and saved
 * images, each image as a MyImageView child. The save, print and dialog-confirm actions take a
 * screenshot of scrollView and upload it; handler then takes over through UPLOAD_CODE responses.
 * handler and uploadChildImage walk the children by the shared index, rebuilding editInfo.images,
 * and saveDraftBox finishes by posting to the server or opening PrintAct. uploadPreview, index,
 * isPrint and saveType must be set before uploadPic starts the chain, because every later step
 * reads them.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bagua.forum.ui.listener.ItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.valtavia.jyss.ProActivity
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.adapter.LineSpacingAdapter
import com.wt.smallprint.base.Config
import com.wt.smallprint.base.TipsDialog
import com.wt.smallprint.edit.MyImageView
import com.wt.smallprint.edit.OperateConstants
import com.wt.smallprint.info.EditTextImageInfo
import com.wt.smallprint.info.MessageInfo
import com.wt.smallprint.widget.crop.ImageClipperActivity
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.BitmapUtil
import com.wt.weiutils.utils.DensityUtil
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ToastUtils

import io.flutter.Log

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_image_text_edit.*

import org.json.JSONObject

/**
 * 标签、图文编辑界面
 */
class EditTextPhotoActivity : ProActivity() {
    /**
     * Chooses how saveDraftBox ends the upload chain: true opens PrintAct with a local screenshot,
     * false posts the draft to the server. Only the print button sets it true.
     */
    private var isPrint = false
    /**
     * These four style flags are mirrored into editInfo.text as 1 or 0, and setTextStyle applies
     * them to the editor and the toolbar icons.
     */
    var isBold = false
    var isUnderLine = false
    var isIncline = false
    var isCenterLine = false
    /**
     * Records which toolbar panel is open. After each setTextAttributes call at most one of the
     * three is true, because every branch clears the other two.
     */
    var isLineSpacingShow = false
    var isTextSizeShow = false
    var isTextAlignShow = false
    /**
     * Holds the last image touched through an addEditView listener. Print clears its selection
     * frame so the frame stays out of the screenshot.
     */
    var mSelectImgView: MyImageView? = null
    var resultUri: Uri? = null
    var compressPath = ""
    /**
     * Request code matched in onActivityResult, where the returned "picture" bytes are decoded.
     */
    var REQUESTCODE_GRAFFITI = 1001 //涂鸦
    /**
     * Cursor into parentLayout's children during the upload chain. A preview response resets it to
     * 0, and uploadChildImage increments it before use, so the first child examined is 1 and child
     * 0 is never recorded as an image.
     */
    var index = 0
    /**
     * Read from the "type" extra: 1 sets the label title, makes back exit without a prompt, and
     * passes "editLableImage" to PrintAct. Any other value means photo-text mode.
     */
    var type = 0
    var editInfo: EditTextImageInfo? = null
    /**
     * Running total of layer heights added through addEditView's scrolling branch, minus the
     * heights of deleted layers. addEditView uses it as the scroll target.
     */
    var lastBottomY = 0
    /**
     * Nonzero only after a restored image is sent for cropping, when it holds that image's
     * topMargin. addEditView reads it to choose a branch and then resets it to 0.
     */
    var lastChildY = 0
    var adapter: LineSpacingAdapter? = null
    var lineSpacingList = ArrayList<MessageInfo>()
    /**
     * Left padding of the editor in pixels, stored as editInfo.text.alignment.indent. initData
     * replaces the initial 30 on both of its paths.
     */
    var indentationDistance = 30
    /**
     * Tracks whether ivClose is shown. Panel taps toggle it, style taps clear it, and the close
     * button clears it.
     */
    var showClose = false
    /**
     * Image chosen by a click or a crop tap. A crop result is applied to this view.
     */
    var currentImageView: MyImageView? = null
    /**
     * Server id of this draft. When it is non-empty, saveDraftBox sends it as "id"; it is filled
     * from each successful save response, so later saves carry that id.
     */
    var historyId = ""
    var saveType = 0 //保存类型 1：点击返回键  2：保存到草稿箱
    /**
     * When true, the next UPLOAD_CODE response is taken as the screenshot preview rather than as
     * an image layer.
     */
    var uploadPreview = true

    override fun initView() {
        hideToolbar()
    }

    override fun initData() {
        // Must run before the restore path, which searches lineSpacingList and calls
        // adapter.notifyDataSetChanged.
        initAdapter()
        val json = intent.getStringExtra("json")
        // Gson returns null for a null JSON string, so a missing "json" extra leads into the
        // new-document branch below.
        editInfo = gson!!.fromJson(json, EditTextImageInfo::class.java)
        // A missing extra gives an empty id, so saveDraftBox sends no "id" field.
        historyId = if (intent.getStringExtra("historyId") == null) "" else intent.getStringExtra("historyId")!!
        // New-document defaults: indent of 15dp, row spacing 0.3, which matches entry 0 that
        // initAdapter marks as selected, and font size 20. The extra line spacing of 6 equals 0.3
        // × 20, the same formula the spacing picker uses.
        if (editInfo == null) {
            editInfo = EditTextImageInfo()
            editInfo!!.text = EditTextImageInfo.TextDTO()
            editInfo!!.text.alignment = EditTextImageInfo.TextDTO.AlignmentDTO()
            editInfo!!.images = ArrayList()
            indentationDistance = DensityUtil.dp2px(this, 15f).toInt()
            editInfo!!.text.alignment.indent = indentationDistance
            edit_eideter!!.setLineSpacing(6f, 1f)
            editInfo!!.text.rowSpacing = 0.3f
            editInfo!!.text.fontSize = 20f
        } else {
            edit_eideter!!.setText(editInfo!!.text.content)
            edit_eideter!!.textSize = editInfo!!.text.fontSize
            // Inverse of the progress + 20 used by the size controls: a saved size of 35 gives
            // progress 15.
            seekbar!!.progress = editInfo!!.text.fontSize.toInt() - 20
            if (editInfo!!.text.bold == 1) {
                isBold = true
                tvTextBold!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_bold_sel, 0, 0)
            }
            if (editInfo!!.text.underline == 1) {
                isUnderLine = true
                tvTextUnder!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_under_sel, 0, 0)
            }
            if (editInfo!!.text.italics == 1) {
                isIncline = true
                tvTextIncline!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline_sel, 0, 0)
            }
            if (editInfo!!.text.deleteLine == 1) {
                isCenterLine = true
                tvTextDel!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del_sel, 0, 0)
            }
            // Runs after all four flags are set, so typeface, decoration flags and icons reflect
            // the saved state in one pass.
            setTextStyle()
            // This local shadows the field. If no entry equals the saved rowSpacing, every status
            // stays 0 and entry 0 (0.3) is still used for the spacing.
            var index = 0
            for (i in lineSpacingList.indices) {
                log(" i ： $i" + " 间距 ： " + lineSpacingList[i].title.toFloat())
                lineSpacingList[i].status = 0
                // Exact float comparison: a saved 1.5f equals "1.5".toFloat(), so entry 3 is
                // selected.
                if (editInfo!!.text.rowSpacing == lineSpacingList[i].title.toFloat()) {
                    lineSpacingList[i].status = 1
                    index = i
                }
            }
            // Extra spacing is the entry value × 20, for example 1.5 gives 30 added between lines.
            edit_eideter!!.setLineSpacing(lineSpacingList[index].title.toFloat() * 20, 1f)
            adapter!!.notifyDataSetChanged()
            // Sets gravity and button highlight, and writes the mode back into editInfo.
            setTextAlign(editInfo!!.text.alignment.mode)
            indentationDistance = editInfo!!.text.alignment.indent
            // Only the left padding follows the indent; top, right and bottom stay at 15dp.
            edit_eideter!!.setPadding(
                    indentationDistance,
                    DensityUtil.dp2px(this, 15f).toInt(),
                    DensityUtil.dp2px(this, 15f).toInt(),
                    DensityUtil.dp2px(this, 15f).toInt()
            )
            if (editInfo!!.images != null) {
                if (editInfo!!.images.size != 0) {
                    for (i in editInfo!!.images.indices) {
                        // Each saved image is downloaded and written to a local jpg, so it has a
                        // compressPath for cropping. It is added when its load finishes, so
                        // children follow completion order, not necessarily the order of images.
                        // Its entry is taken now: a save started before then rebuilds the list.
                        val imagesDTO = editInfo!!.images[i]
                        Glide.with(this).asBitmap()
                                .load(editInfo!!.images[i].imageUrl)
                                .into(object : SimpleTarget<Bitmap?>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                                        // Each restored bitmap gets a local file named by the
                                        // current milliseconds, used as its compressPath for
                                        // cropping.
                                        val path = BitmapUtil.saveImg(
                                                resource,
                                                System.currentTimeMillis().toString() + ".jpg", this@EditTextPhotoActivity
                                        )
                                        addHistoryEditView(resource, path, imagesDTO)
                                    }
                                })
                    }
                }
            }
        }
        // A single image passed in by URL becomes a new layer. The 100 ms delay comes before
        // addEditView, which sizes the layer from parentLayout.width, a value set only once layout
        // has run.
        val imageUrl = intent.getStringExtra("imageUrl")
        HHLog.e("TAG", "标签图片地址：$imageUrl")
        if (!imageUrl.isNullOrEmpty()) {
            Handler().postDelayed({
                // submit() starts the load without a view target. The listener saves the bitmap,
                // and runOnUiThread adds the view on the UI thread.
                Glide.with(this@EditTextPhotoActivity).asBitmap()
                        .load(imageUrl)
                        .listener(object : RequestListener<Bitmap?> {
                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any,
                                    target: Target<Bitmap?>,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // Returning false leaves failure handling to Glide, so no layer is
                                // added.
                                return false
                            }

                            override fun onResourceReady(
                                    resource: Bitmap?,
                                    model: Any,
                                    target: Target<Bitmap?>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                            ): Boolean {
                                val path = BitmapUtil.saveImg(
                                        resource,
                                        System.currentTimeMillis().toString() + ".jpg",
                                        this@EditTextPhotoActivity
                                )
                                runOnUiThread { addEditView(resource!!, path) }
                                // Returning false lets Glide finish the request normally.
                                return false
                            }
                        })
                        .submit()
            }, 100)
        }
        // Read after the loads are started and used only for the title here. saveDraftBox reads it
        // again when printing.
        type = intent.getIntExtra("type", 0)
        HHLog.e("TAG", "EditTextPhotoActivity type $type")
        if (type == 1) {
            tvTitle!!.text = "标签编辑"
        } else {
            tvTitle!!.text = "图文编辑"
        }
    }

    override fun initListener() {
        // Label mode (type 1) exits straight away. Otherwise an empty editor with fewer than two
        // children has nothing to save and exits; anything else asks via the dialog with saveType
        // 1.
        back!!.setOnClickListener {
            if (intent.getIntExtra("type", 0) == 1) {
                finish()
            } else {
                if (edit_eideter!!.text.toString().isEmpty()) {
                    // Children from index 1 on are image layers, so a count below 2 means no
                    // images.
                    if (parentLayout!!.childCount < 2) {
                        finish()
                        return@setOnClickListener
                    }
                }
                saveType = 1
                showSaveDialog()
            }
        }
        // Uses the same emptiness rule as back, but does nothing in that case. saveType 0 makes a
        // successful save finish the screen.
        ivSave!!.setOnClickListener {
            if (edit_eideter!!.text.toString().isEmpty()) {
                if (parentLayout!!.childCount < 2) {
                    return@setOnClickListener
                }
            }
            isPrint = false
            saveType = 0
            // The screenshot is taken before loading is shown and becomes the preview that the
            // first upload response stores.
            val bitmap = BitmapUtil.shotScrollView(scrollView, 200)
            uploadPreview = true
            showLoading("")
            val path = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".jpg", this)
            uploadPic(path)
        }
        // With nothing to save, opens the draft box directly. Otherwise asks with saveType 2, so
        // the draft box opens after saving or on cancel.
        ivDraftBox!!.setOnClickListener {
            if (edit_eideter!!.text.toString().isEmpty()) {
                if (parentLayout!!.childCount < 2) {
                    val intent = Intent(this, DraftBoxActivity::class.java)
                    intent.putExtra("historyType", 2)
                    startActivity(intent)
                    return@setOnClickListener
                }
            }
            saveType = 2
            showSaveDialog()
        }
        ivHistory!!.setOnClickListener {
            // Closes any open DraftBoxActivity first, so only one copy is on the stack after this
            // start.
            AppManager.getInstance().finishActivity(DraftBoxActivity::class.java)
            val intent = Intent(this@EditTextPhotoActivity, DraftBoxActivity::class.java)
            intent.putExtra("actType", 1)
            intent.putExtra("historyType", 0)
            startActivity(intent)
        }
        // Needs a connected printer. Clearing focus and every selection frame keeps the cursor and
        // image handles out of the screenshot.
        ivPrint!!.setOnClickListener {
            if (!Apps.isConnected()) {
                showToast("请连接打印机")
                return@setOnClickListener
            }
            edit_eideter!!.clearFocus()
            edit_eideter!!.isFocusable = false
            edit_eideter!!.isFocusableInTouchMode = false
            if (mSelectImgView != null) {
                mSelectImgView!!.select = false
                mSelectImgView!!.refreshUI()
            }
            if (currentImageView != null) {
                currentImageView!!.select = false
                currentImageView!!.refreshUI()
            }
            // isPrint true makes saveDraftBox open PrintAct instead of posting. The preview and
            // images are still uploaded first.
            isPrint = true
            saveType = 2
            val bitmap = BitmapUtil.shotScrollView(scrollView, 200)
            uploadPreview = true
            showLoading("")
            val path = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".jpg", this)
            uploadPic(path)
        }
        // A touch down on the scroll area is consumed (returns true) and focuses the editor with
        // the keyboard. Other actions pass through.
        scrollView!!.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                showInput(edit_eideter!!)
                true
            } else {
                false
            }
        }
        parentLayout!!.setOnClickListener { showInput(edit_eideter!!) }
        // Restores focusability, which print and image clicks turn off.
        edit_eideter!!.setOnClickListener {
            edit_eideter!!.isFocusable = true
            edit_eideter!!.isFocusableInTouchMode = true
            edit_eideter!!.requestFocus()
        }
        // Hides all three panels and resets their icons to the unselected versions.
        ivClose!!.setOnClickListener {
            showClose = false
            ivClose!!.visibility = View.GONE
            rlTextSize!!.visibility = View.GONE
            recyclerLineSpacing!!.visibility = View.GONE
            llAlign!!.visibility = View.GONE
            tvTextSize!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_size, 0, 0)
            tvTextLineSpacing!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_line_spacing, 0, 0)
            tvTextAlign!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_align, 0, 0)
        }
        // Codes for setTextAttributes: 0 size, 1 bold, 2 underline, 3 italic, 4 strikethrough, 5
        // line spacing, 6 alignment.
        tvTextSize!!.setOnClickListener { setTextAttributes(0) }
        tvTextBold!!.setOnClickListener { setTextAttributes(1) }
        tvTextUnder!!.setOnClickListener { setTextAttributes(2) }
        tvTextIncline!!.setOnClickListener { setTextAttributes(3) }
        tvTextDel!!.setOnClickListener { setTextAttributes(4) }
        tvTextLineSpacing!!.setOnClickListener { setTextAttributes(5) }
        tvTextAlign!!.setOnClickListener { setTextAttributes(6) }
        tvAlignLeft!!.setOnClickListener { setTextAlign(0) }
        tvAlignCenter!!.setOnClickListener { setTextAlign(1) }
        tvAlignRight!!.setOnClickListener { setTextAlign(2) }
        // Steps the size down by 5, stopping at progress 0 (size 20). The size follows the clamped
        // progress: progress 15 becomes 10 and size 30, progress 3 becomes 0 and size 20.
        image_jian!!.setOnClickListener {
            if (seekbar!!.progress == 0) {
                return@setOnClickListener
            }
            seekbar!!.progress = seekbar!!.progress - 5
            editInfo!!.text.fontSize = (seekbar!!.progress + 20).toFloat()
            edit_eideter!!.textSize = editInfo!!.text.fontSize
        }
        // Steps up by 5 and stops once progress reaches 80, which is size 100.
        image_jia!!.setOnClickListener {
            if (seekbar!!.progress == 80) {
                return@setOnClickListener
            }
            seekbar!!.progress = seekbar!!.progress + 5
            editInfo!!.text.fontSize = (seekbar!!.progress + 20).toFloat()
            edit_eideter!!.textSize = editInfo!!.text.fontSize
        }
        // Shrinks the indent by 5 px but never below 15dp in pixels. At density 2 the floor is 30,
        // so 34 stays at 34.
        tvScaleLess!!.setOnClickListener {
            if (indentationDistance - 5 < DensityUtil.dp2px(this@EditTextPhotoActivity, 15f).toInt()) {
                return@setOnClickListener
            }
            indentationDistance = indentationDistance - 5
            editInfo!!.text.alignment.indent = indentationDistance
            edit_eideter!!.setPadding(
                    indentationDistance,
                    DensityUtil.dp2px(this@EditTextPhotoActivity, 15f).toInt(),
                    DensityUtil.dp2px(this@EditTextPhotoActivity, 15f).toInt(),
                    DensityUtil.dp2px(this@EditTextPhotoActivity, 15f).toInt()
            )
        }
        // Grows the indent by 5 px while it stays within half the editor width. With the editor
        // 600 px wide, 298 is refused.
        tvScaleMore!!.setOnClickListener {
            if (indentationDistance + 5 > edit_eideter!!.width / 2) {
                return@setOnClickListener
            }
            indentationDistance = indentationDistance + 5
            editInfo!!.text.alignment.indent = indentationDistance
            edit_eideter!!.setPadding(
                    indentationDistance,
                    DensityUtil.dp2px(this@EditTextPhotoActivity, 15f).toInt(),
                    DensityUtil.dp2px(this@EditTextPhotoActivity, 15f).toInt(),
                    DensityUtil.dp2px(this@EditTextPhotoActivity, 15f).toInt()
            )
        }
        // With permission, opens the picker for 1 to 3 compressed images without cropping, and the
        // result arrives in onActivityResult as CHOOSE_REQUEST. Without it, both branches make the
        // same read/write request with code 333.
        tvImage!!.setOnClickListener {
            if (checkPhotoPremission()) {
                PictureSelector.create(this@EditTextPhotoActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1) // 最小选择数量
                        .maxSelectNum(3) // 最大图片选择数量
                        .previewImage(true) // 是否可预览图片
                        .selectionMode(PictureConfig.MULTIPLE)
                        .isCamera(true) // 是否显示拍照按钮
                        .enableCrop(false)
                        .compress(true) // 是否压缩
                        .glideOverride(160, 160) // glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .withAspectRatio(1, 1) // 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .rotateEnabled(false) // 裁剪是否可旋转图片
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            } else {
                if (ContextCompat.checkSelfPermission(this@EditTextPhotoActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this@EditTextPhotoActivity,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            )) {
                        ActivityCompat.requestPermissions(
                                this@EditTextPhotoActivity, arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 333
                        )
                    } else {
                        ActivityCompat.requestPermissions(
                                this@EditTextPhotoActivity, arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 333
                        )
                    }
                }
            }
        }
        // The font size is applied only when dragging stops: size = progress + 20.
        seekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val size = seekBar.progress
                editInfo!!.text.fontSize = (size + 20).toFloat()
                edit_eideter!!.textSize = editInfo!!.text.fontSize
            }
        })
    }

    override fun handler(msg: Message) {
        // Both codes expect msg.obj to be a JSON string. A non-string or invalid body throws here.
        val json = JSONObject(msg.obj as String)
        when (msg.what) {
            // On code 200 the returned id is kept so a later save carries it. saveType 2 then
            // opens the draft box, and any other value closes the screen.
            Config.PRINT_SAVE_CODE -> {
                hideLoading()
                showToast(json.optString("msg"))
                if (json.optInt("code") == 200) {
                    val jsonData = JSONObject(json.optString("data"))
                    historyId = jsonData.optString("id")
                    if (saveType == 2) {
                        val intent = Intent(this, DraftBoxActivity::class.java)
                        intent.putExtra("historyType", 2)
                        startActivity(intent)
                    } else {
                        finish()
                    }
                }
            }
            // The first response of a chain carries the preview: it is stored, images are cleared
            // and index returns to 0. Each later response belongs to the child at index, recorded
            // with its size, x/y as margins and rotation. A non-200 response only hides loading,
            // ending the chain with images as rebuilt so far.
            Config.UPLOAD_CODE -> {
                if (json.optInt("code") == 200) {
                    val jsonData = json.getJSONObject("data")
                    jsonData.optString("id")
                    val imageUrl = jsonData.optString("url")
                    if (uploadPreview) {
                        editInfo!!.preview = imageUrl
                        uploadPreview = false
                        editInfo!!.images.clear()
                        index = 0
                    } else {
                        val imagesDTO = EditTextImageInfo.ImagesDTO()
                        // x and y are the view's on-screen position, including any drag, and are
                        // stored as margins that addHistoryEditView later applies as layout
                        // margins.
                        imagesDTO.height = (parentLayout!!.getChildAt(index) as MyImageView).height.toFloat()
                        imagesDTO.width = (parentLayout!!.getChildAt(index) as MyImageView).width.toFloat()
                        imagesDTO.imageUrl = imageUrl
                        imagesDTO.marginLeft = (parentLayout!!.getChildAt(index) as MyImageView).x
                        imagesDTO.marginTop = (parentLayout!!.getChildAt(index) as MyImageView).y
                        imagesDTO.rotate = (parentLayout!!.getChildAt(index) as MyImageView).rotation
                        editInfo!!.images.add(imagesDTO)
                    }
                    // Continues with the next child. The chain ends in saveDraftBox.
                    uploadChildImage()
                } else {
                    hideLoading()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 333) {
            // Only the first result (read access) decides whether the denial toast is shown.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(tag, "onRequestPermissionsResult granted")
            } else {
                Log.i(tag, "onRequestPermissionsResult denied")
                ToastUtils.showErrorToast(this, "文件读写权限被禁用，请进入系统设置界面授权")
            }
        }
    }

    //保存到草稿箱弹窗
    private fun showSaveDialog() {
        // Confirm runs the same preview-then-images upload chain as the save button, keeping the
        // current saveType. tv_cancel discards: saveType 1 closes the screen, saveType 2 opens the
        // draft box, and any other value does nothing.
        val dialog = TipsDialog(context, TipsDialog.OnClick { view ->
            if (view!!.id == R.id.tv_confirm) {
                //保存上传预览图片
                isPrint = false
                val bitmap = BitmapUtil.shotScrollView(scrollView, 200)
                uploadPreview = true
                showLoading("")
                val path = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".jpg", this)
                uploadPic(path)
            } else if (view.id == R.id.tv_cancel) {
                if (saveType == 1) {
                    finish()
                } else if (saveType == 2) {
                    val intent = Intent(this, DraftBoxActivity::class.java)
                    intent.putExtra("historyType", 2)
                    startActivity(intent)
                }
            }
        })
        dialog.show()
        dialog.setTips("是否需要保存至草稿箱？")
        dialog.setCancelText("取消")
        dialog.setConfirmText("保存")
    }

    /**
     * Greys out all three buttons, then highlights the chosen one. A type other than 0 to 2 leaves
     * everything grey and changes neither the gravity nor the stored mode.
     */
    private fun setTextAlign(type: Int) {
        tvAlignLeft!!.setTextColor(resources.getColor(R.color.color_99))
        tvAlignCenter!!.setTextColor(resources.getColor(R.color.color_99))
        tvAlignRight!!.setTextColor(resources.getColor(R.color.color_99))
        tvAlignLeft!!.setBackgroundResource(R.drawable.bg_gray_5)
        tvAlignCenter!!.setBackgroundResource(R.drawable.bg_gray_5)
        tvAlignRight!!.setBackgroundResource(R.drawable.bg_gray_5)
        when (type) {
            0 -> {
                edit_eideter!!.gravity = Gravity.LEFT or Gravity.TOP
                tvAlignLeft!!.setTextColor(resources.getColor(R.color.white))
                tvAlignLeft!!.setBackgroundResource(R.drawable.bg_blue_5)
                editInfo!!.text.alignment.mode = 0
            }
            1 -> {
                edit_eideter!!.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                tvAlignCenter!!.setTextColor(resources.getColor(R.color.white))
                tvAlignCenter!!.setBackgroundResource(R.drawable.bg_blue_5)
                editInfo!!.text.alignment.mode = 1
            }
            2 -> {
                edit_eideter!!.gravity = Gravity.RIGHT or Gravity.TOP
                tvAlignRight!!.setTextColor(resources.getColor(R.color.white))
                tvAlignRight!!.setBackgroundResource(R.drawable.bg_blue_5)
                editInfo!!.text.alignment.mode = 2
            }
        }
    }

    //设置文字属性
    private fun setTextAttributes(type: Int) {
        // Panel codes (0, 5, 6) toggle the close button. Style codes hide it.
        if (type == 0 || type == 5 || type == 6) {
            if (showClose) {
                ivClose!!.visibility = View.GONE
            } else {
                ivClose!!.visibility = View.VISIBLE
            }
            showClose = !showClose
        } else {
            ivClose!!.visibility = View.GONE
            showClose = false
        }
        // Every call first hides all panels and resets their icons, so a panel stays open only if
        // its own branch below turns it back on.
        rlTextSize!!.visibility = View.GONE
        recyclerLineSpacing!!.visibility = View.GONE
        llAlign!!.visibility = View.GONE
        tvTextSize!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_size, 0, 0)
        tvTextLineSpacing!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_line_spacing, 0, 0)
        tvTextAlign!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_align, 0, 0)

        when (type) {
            0 -> {
                isLineSpacingShow = false
                isTextAlignShow = false
                // Example: tapping size twice shows the panel and then hides it. Tapping size and
                // then spacing hides size, clears its flag and shows spacing.
                isTextSizeShow = !isTextSizeShow
                if (isTextSizeShow) {
                    rlTextSize!!.visibility = View.VISIBLE
                    tvTextSize!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_size_sel, 0, 0)
                } else {
                    rlTextSize!!.visibility = View.GONE
                    tvTextSize!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_size, 0, 0)
                }
            }
            1 -> {
                // Bold, underline, italic and strikethrough each flip their flag, store it as 1 or
                // 0, and let setTextStyle redraw.
                isBold = !isBold
                isTextSizeShow = false
                isLineSpacingShow = false
                isTextAlignShow = false
                if (isBold) {
                    editInfo!!.text.bold = 1
                } else {
                    editInfo!!.text.bold = 0
                }
                setTextStyle()
            }
            2 -> {
                isTextSizeShow = false
                isLineSpacingShow = false
                isTextAlignShow = false
                isUnderLine = !isUnderLine
                if (isUnderLine) {
                    editInfo!!.text.underline = 1
                } else {
                    editInfo!!.text.underline = 0
                }

                setTextStyle()
            }
            3 -> {
                isTextSizeShow = false
                isLineSpacingShow = false
                isTextAlignShow = false
                isIncline = !isIncline
                if (isIncline) {
                    editInfo!!.text.italics = 1
                } else {
                    editInfo!!.text.italics = 0
                }
                setTextStyle()
            }
            4 -> {
                isTextSizeShow = false
                isTextAlignShow = false
                isLineSpacingShow = false
                isCenterLine = !isCenterLine
                if (isCenterLine) {
                    editInfo!!.text.deleteLine = 1
                } else {
                    editInfo!!.text.deleteLine = 0
                }
                setTextStyle()
            }
            5 -> {
                isTextAlignShow = false
                isTextSizeShow = false
                isLineSpacingShow = !isLineSpacingShow
                if (isLineSpacingShow) {
                    tvTextLineSpacing!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_line_spacing_sel, 0, 0)
                    recyclerLineSpacing!!.visibility = View.VISIBLE
                } else {
                    recyclerLineSpacing!!.visibility = View.GONE
                    tvTextLineSpacing!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_line_spacing, 0, 0)
                }
            }
            6 -> {
                isTextSizeShow = false
                isLineSpacingShow = false
                isTextAlignShow = !isTextAlignShow
                if (isTextAlignShow) {
                    tvTextAlign!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_align_sel, 0, 0)
                    llAlign!!.visibility = View.VISIBLE
                } else {
                    llAlign!!.visibility = View.GONE
                    tvTextAlign!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_align, 0, 0)
                }
            }
        }
    }

    /**
     * Builds 12 spacing choices as strings, with entry 0 (0.3) selected. A title is parsed both as
     * the stored rowSpacing and, × 20, as the editor's extra line spacing.
     */
    private fun initAdapter() {
        for (i in 0..11) {
            val infoBean = MessageInfo()
            when (i) {
                0 -> {
                    infoBean.status = 1
                    infoBean.title = "0.3"
                }
                1 -> {
                    infoBean.status = 0
                    infoBean.title = "0.5"
                }
                2 -> {
                    infoBean.status = 0
                    infoBean.title = "1.0"
                }
                3 -> {
                    infoBean.status = 0
                    infoBean.title = "1.5"
                }
                4 -> {
                    infoBean.status = 0
                    infoBean.title = "2.0"
                }
                5 -> {
                    infoBean.status = 0
                    infoBean.title = "2.5"
                }
                6 -> {
                    infoBean.status = 0
                    infoBean.title = "3.0"
                }
                7 -> {
                    infoBean.status = 0
                    infoBean.title = "3.5"
                }
                8 -> {
                    infoBean.status = 0
                    infoBean.title = "4.0"
                }
                9 -> {
                    infoBean.status = 0
                    infoBean.title = "4.5"
                }
                10 -> {
                    infoBean.status = 0
                    infoBean.title = "5.0"
                }
                11 -> {
                    infoBean.status = 0
                    infoBean.title = "6.0"
                }
            }
            lineSpacingList.add(infoBean)
        }
        recyclerLineSpacing!!.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false
        )
        adapter = LineSpacingAdapter(this, lineSpacingList)
        recyclerLineSpacing!!.adapter = adapter
        adapter!!.setListener(object : ItemClickListener {
            // Single select: only the tapped entry gets status 1, and the whole list is redrawn.
            override fun onItemClick(position: Int) {
                for (i in lineSpacingList.indices) {
                    if (position == i) {
                        lineSpacingList[i].status = 1
                    } else {
                        lineSpacingList[i].status = 0
                    }
                }
                // Example: tapping "2.5" stores 2.5 and adds 50 between lines.
                editInfo!!.text.rowSpacing = lineSpacingList[position].title.toFloat()
                edit_eideter!!.setLineSpacing(lineSpacingList[position].title.toFloat() * 20, 1f)
                adapter!!.notifyDataSetChanged()
            }

            override fun onLongClick(position: Int) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Each picked image is loaded by its compressPath and added as a layer that keeps that
            // path for cropping. Layers appear in load completion order.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val images = PictureSelector.obtainMultipleResult(data)
                for (mediaIndex in images.indices) {
                    Glide.with(this@EditTextPhotoActivity).asBitmap().load(images[mediaIndex].compressPath)
                            .into(object : SimpleTarget<Bitmap?>() {
                                override fun onResourceReady(myBitmap: Bitmap, transition: Transition<in Bitmap?>?) {
                                    val path = images[mediaIndex].compressPath
                                    addEditView(myBitmap, path)
                                }
                            })
                }
            }
            if (requestCode == REQUESTCODE_GRAFFITI) {
                val byteArray = data!!.getByteArrayExtra("picture")
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray!!.size)
            }
            // The cropper returns a new file path, which is kept in compressPath and handed to the
            // image that requested the crop.
            if (requestCode == ImageClipperActivity.REQUEST_IMAGE_CROP_CODE) {
                compressPath = data!!.getStringExtra(ImageClipperActivity.CLIPPED_IMG_PATH_RESULT)!!
                currentImageView!!.uploadImage(compressPath)
            }
        }
    }

    /**
     * Adds a new image layer below every existing child. Sizing with parentLayout 1080 wide:
     * 2000×1000 becomes 980×490. 50×200 becomes 100×400 because the width is raised to 100. 300×50
     * becomes 600×100 because the height is raised to 100. 500×400 keeps its own size.
     * parentLayout must already be laid out, since its width is read.
     */
    fun addEditView(newBitmap: Bitmap, path: String) {
        val imageView = MyImageView(this, newBitmap)
        imageView.compressPath = path
        var layoutHeight: Int
        var bitmapWidth = newBitmap.width
        var bitmapHeight = newBitmap.height
        // Wide images are scaled down to the layout width minus 100, keeping the aspect ratio.
        if (bitmapWidth > parentLayout!!.width - 100) {
            layoutHeight = ((parentLayout!!.width - 100) * (bitmapHeight.toFloat() / bitmapWidth)).toInt()
            bitmapWidth = parentLayout!!.width - 100
        } else if (bitmapWidth < 100 || bitmapHeight < 100) {
            if (bitmapWidth < 100) {
                layoutHeight = (bitmapHeight.toFloat() / bitmapWidth * 100).toInt()
                bitmapWidth = 100
            } else {
                layoutHeight = 100
                bitmapWidth = (bitmapWidth.toFloat() / bitmapHeight * 100).toInt()
            }
        } else {
            layoutHeight = bitmapHeight //新图层高度
        }
        //获取子布局最低处位置
        var lastY = 0
        // Finds the lowest bottom edge (y + height) among current children. It becomes the new
        // layer's topMargin.
        for (i in 0 until parentLayout!!.childCount) {
            val v: View = parentLayout!!.getChildAt(i)
            val y = (v.height + v.y).toInt()
            if (lastY < y) {
                lastY = y
            }
        }
        // Both branches set the same params. Only when lastChildY is 0 is the height added to
        // lastBottomY and the scroll moved.
        if (lastChildY != 0) {
            val params = LinearLayout.LayoutParams(bitmapWidth, layoutHeight)
            params.topMargin = lastY
            imageView.layoutParams = params
        } else {
            val params = LinearLayout.LayoutParams(bitmapWidth, layoutHeight)
            params.topMargin = lastY
            imageView.layoutParams = params

            //处理滚动到底部
            lastBottomY += layoutHeight
            if (scrollView!!.scaleY < edit_eideter!!.scaleY + layoutHeight) {
                scrollView!!.scrollY = lastBottomY
            }
        }
        // Cleared after each add, so a crop's topMargin affects only the next addEditView call.
        lastChildY = 0
        imageView.setMyTouchListener(object : MyImageView.MyTouchListener {
            // During a drag the scroll view may not intercept touches, so moving a layer does not
            // scroll the page.
            override fun onTouchDown(event: MotionEvent) {
                mSelectImgView = imageView
                scrollView!!.requestDisallowInterceptTouchEvent(true)
            }

            override fun onTouchMove(event: MotionEvent) {
                mSelectImgView = imageView
            }

            // After a drag, parentLayout's height is set to the lowest child bottom plus 50, so
            // the moved layer stays inside the scrollable area.
            override fun onTouchUp(event: MotionEvent) {
                mSelectImgView = imageView
                scrollView!!.requestDisallowInterceptTouchEvent(false)
                val params = parentLayout!!.layoutParams
                params.height = (linear_bottom!!.y - parentLayout!!.y).toInt()
                var maxHeight = 0
                for (i in 0 until parentLayout!!.childCount) {
                    val view = parentLayout!!.getChildAt(i)
                    val y = (view.height + view.y).toInt()
                    if (maxHeight < y) {
                        maxHeight = y
                    }
                }
                maxHeight += 50
                params.height = maxHeight
                parentLayout!!.layoutParams = params
            }

            // Turns off editor focus and deselects every layer from index 1 on, then selects this
            // one. bringToFront moves it to the end of parentLayout's children, so it is uploaded
            // and saved after the others.
            override fun onTouchClick(view: MyImageView) {
                edit_eideter!!.clearFocus()
                edit_eideter!!.isFocusable = false
                edit_eideter!!.isFocusableInTouchMode = false
                for (i in 1 until parentLayout!!.childCount) {
                    (parentLayout!!.getChildAt(i) as MyImageView).select = false
                    (parentLayout!!.getChildAt(i) as MyImageView).refreshUI()
                }
                currentImageView = view
                compressPath = view.compressPath
                view.select = true
                view.refreshUI()
                view.bringToFront()
                view.requestFocus()
                view.isFocusableInTouchMode = true
            }

            // 1：删除  2：裁剪
            override fun onTouchType(type: Int, view: MyImageView) {
                // LEFTTOP removes the layer and subtracts this layer's height from lastBottomY.
                // RIGHTTOP opens the cropper on its compressPath, and the result returns through
                // onActivityResult.
                if (type == OperateConstants.LEFTTOP) {
                    parentLayout!!.removeView(view)
                    lastBottomY -= layoutHeight
                } else if (type == OperateConstants.RIGHTTOP) {
                    currentImageView = view
                    compressPath = currentImageView!!.compressPath
                    val intent = Intent(this@EditTextPhotoActivity, ImageClipperActivity::class.java)
                    intent.putExtra(ImageClipperActivity.IMAGE_URI, compressPath)
                    startActivityForResult(intent, ImageClipperActivity.REQUEST_IMAGE_CROP_CODE)
                }
            }
        })
        parentLayout!!.addView(imageView)
    }

    //添加历史编辑的图片
    private fun addHistoryEditView(newBitmap: Bitmap, path: String, imagesDTO: EditTextImageInfo.ImagesDTO) {
        val view = MyImageView(this, newBitmap)
        view.compressPath = path
        view.httpPath = imagesDTO.imageUrl //上传后获取的网络地址
        val layoutWidth = imagesDTO.width.toInt()
        val layoutHeight = imagesDTO.height.toInt()
        val params = LinearLayout.LayoutParams(layoutWidth, layoutHeight)
        params.topMargin = imagesDTO.marginTop.toInt()
        params.leftMargin = imagesDTO.marginLeft.toInt()
        view.layoutParams = params
        view.rotation = imagesDTO.rotate
        view.setMyTouchListener(object : MyImageView.MyTouchListener {
            override fun onTouchDown(event: MotionEvent) {
                scrollView!!.requestDisallowInterceptTouchEvent(true)
            }

            override fun onTouchMove(event: MotionEvent) {}
            override fun onTouchUp(event: MotionEvent) {
                scrollView!!.requestDisallowInterceptTouchEvent(false)
                val params = parentLayout!!.layoutParams
                var maxHeight = 0
                for (i in 0 until parentLayout!!.childCount) {
                    if (maxHeight < (parentLayout!!.getChildAt(i).height + parentLayout!!.getChildAt(i).y).toInt()) {
                        maxHeight = (parentLayout!!.getChildAt(i).height + parentLayout!!.getChildAt(i).y).toInt()
                    }
                }
                maxHeight += 50
                params.height = maxHeight
                parentLayout!!.layoutParams = params
            }

            override fun onTouchClick(view: MyImageView) {
                edit_eideter!!.clearFocus()
                edit_eideter!!.isFocusable = false
                edit_eideter!!.isFocusableInTouchMode = false
                for (i in 1 until parentLayout!!.childCount) {
                    (parentLayout!!.getChildAt(i) as MyImageView).select = false
                    (parentLayout!!.getChildAt(i) as MyImageView).refreshUI()
                }
                currentImageView = view
                compressPath = view.compressPath
                view.select = true
                view.refreshUI()
                view.bringToFront()
                view.requestFocus()
                view.isFocusableInTouchMode = true
            }

            // 1：删除  2：裁剪
            override fun onTouchType(type: Int, view: MyImageView) {
                if (type == OperateConstants.LEFTTOP) {
                    parentLayout!!.removeView(view)
                    lastBottomY -= layoutHeight
                } else if (type == OperateConstants.RIGHTTOP) {
                    currentImageView = view
                    // Keeps the restored layer's topMargin, so the next addEditView takes its
                    // non-scrolling branch.
                    lastChildY = (currentImageView!!.layoutParams as RelativeLayout.LayoutParams).topMargin
                    compressPath = currentImageView!!.compressPath
                    val intent = Intent(this@EditTextPhotoActivity, ImageClipperActivity::class.java)
                    intent.putExtra(ImageClipperActivity.IMAGE_URI, compressPath)
                    startActivityForResult(intent, ImageClipperActivity.REQUEST_IMAGE_CROP_CODE)
                }
            }
        })
        parentLayout!!.addView(view)
    }

    /**
     * Ends the upload chain. The editor text is copied into editInfo first, so both the print and
     * the save path carry it.
     */
    private fun saveDraftBox() {
        editInfo!!.text.content = edit_eideter!!.text.toString()
        // Print path: hides loading and screenshots the full parentLayout height. It passes
        // PrintAct the local file, an image type chosen by type, contentType 2 and editInfo as
        // JSON, and nothing is posted to the server.
        if (isPrint) {
            hideLoading()
            val bitmap = BitmapUtil.shotScrollView(scrollView, parentLayout!!.height)
            val intent = Intent(this, PrintAct::class.java)
            val imageUrl = BitmapUtil.saveImg(bitmap, System.currentTimeMillis().toString() + ".jpg", context)
            HHLog.e("TAG", "图片路径>>>>>>>>>>>$imageUrl")
            intent.putExtra("compressPath", imageUrl)
            if (type == 1) {
                intent.putExtra("imageType", "editLableImage")
            } else {
                intent.putExtra("imageType", "editPhotoImage")
            }
            intent.putExtra("contentType", 2)
            intent.putExtra("contentInfo", gson!!.toJson(editInfo))
            startActivity(intent)
        } else {
            // Save path: the request carries token and uid from Share, type "2", status "1" and
            // editInfo as JSON. The response comes back to handler as PRINT_SAVE_CODE.
            val jsonObject = JSONObject()
            jsonObject.put("token", Share.getToken(this))
            jsonObject.put("uid", Share.getUid(this))
            jsonObject.put("type", "2")
            jsonObject.put("status", "1")
            // Including the id makes this save refer to the existing draft.
            if (historyId.isNotEmpty()) {
                jsonObject.put("id", historyId)
            }
            jsonObject.put("content", gson!!.toJson(editInfo))
            HttpUtil.getInstance().postJson(Config.PRINT_SAVE_URL, jsonObject.toString(), Config.PRINT_SAVE_CODE, "", handler)
            showLoading("")
        }
    }

    /**
     * Uploads one file under the form field "file". The JSON response reaches handler with
     * UPLOAD_CODE.
     */
    private fun uploadPic(imgPath: String) {
        HttpUtil.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, imgPath, Config.UPLOAD_CODE, handler, "file")
    }

    /**
     * Advances to the next child. Children that already have an httpPath are recorded at once and
     * recursion moves on; a child without one is uploaded, and handler resumes after its response.
     * Example with children [0, new image at 1, restored image at 2]: index 1 uploads, its
     * response records it, index 2 is recorded directly, and index 3 reaches saveDraftBox.
     */
    private fun uploadChildImage() {
        index++
        if (index >= parentLayout!!.childCount) { //子图层已全部处理，保存
            saveDraftBox()
            return
        }
        if ((parentLayout!!.getChildAt(index) as MyImageView).httpPath.isEmpty()) {
            val imgPath = (parentLayout!!.getChildAt(index) as MyImageView).compressPath
            uploadPic(imgPath)
        } else {
            val imagesDTO = EditTextImageInfo.ImagesDTO()
            imagesDTO.height = (parentLayout!!.getChildAt(index) as MyImageView).height.toFloat()
            imagesDTO.width = (parentLayout!!.getChildAt(index) as MyImageView).width.toFloat()
            imagesDTO.imageUrl = (parentLayout!!.getChildAt(index) as MyImageView).httpPath
            imagesDTO.marginLeft = (parentLayout!!.getChildAt(index) as MyImageView).x
            imagesDTO.marginTop = (parentLayout!!.getChildAt(index) as MyImageView).y
            imagesDTO.rotate = (parentLayout!!.getChildAt(index) as MyImageView).rotation
            editInfo!!.images.add(imagesDTO)
            uploadChildImage()
        }
    }

    //开启软键盘
    fun showInput(et: EditText) {
        // Focus comes first so the keyboard has a target. SHOW_IMPLICIT asks for the keyboard
        // without forcing it.
        et.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }

    //设置文字样式
    fun setTextStyle() {
        // Rebuilds typeface and paint flags from all four style booleans and syncs the toolbar
        // icons. Italic keeps one space at the end of the text (added once), and leaving italic
        // takes that one space off; the rest of the typed text is left as it is.
        if (isBold) {
            tvTextBold!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_bold_sel, 0, 0)

            //设置斜体（默认正常），斜体时末尾补一个空格
            if (isIncline) {
                edit_eideter!!.setText(edit_eideter!!.text.toString().removeSuffix(" ") + " ")
                edit_eideter!!.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)
                tvTextIncline!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline_sel, 0, 0)
            } else {
                edit_eideter!!.setText(edit_eideter!!.text.toString().removeSuffix(" "))
                edit_eideter!!.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                tvTextIncline!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline, 0, 0)
            }
        } else {
            if (isIncline) {
                edit_eideter!!.setText(edit_eideter!!.text.toString().removeSuffix(" ") + " ")
                edit_eideter!!.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
                tvTextIncline!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline_sel, 0, 0)
            } else {
                edit_eideter!!.setText(edit_eideter!!.text.toString().removeSuffix(" "))
                edit_eideter!!.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tvTextIncline!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline, 0, 0)
            }
            tvTextBold!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_bold, 0, 0)
        }
        // Underline and strikethrough are paint flags. Both are set or cleared here from
        // isUnderLine and isCenterLine.
        if (isUnderLine) {
            val paint = edit_eideter!!.paint
            paint.isAntiAlias = true
            if (isCenterLine) {
                // Only the two decoration flags change; anti-aliasing and the paint's other flags
                // stay.
                edit_eideter!!.paint.flags = (paint.flags or Paint.UNDERLINE_TEXT_FLAG
                        or Paint.STRIKE_THRU_TEXT_FLAG)
                tvTextDel!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del_sel, 0, 0)
            } else {
                // Clears the strikethrough bit and sets the underline bit.
                edit_eideter!!.paint.flags = paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv() or Paint.UNDERLINE_TEXT_FLAG
                tvTextDel!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del, 0, 0)
            }
            // Setting the same text again makes the editor lay out and redraw with the new paint
            // flags.
            edit_eideter!!.setText(edit_eideter!!.text.toString())
            tvTextUnder!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_under_sel, 0, 0)
        } else {
            val paint = edit_eideter!!.paint
            paint.isAntiAlias = true
            if (isCenterLine) {
                edit_eideter!!.paint.flags = paint.flags and Paint.UNDERLINE_TEXT_FLAG.inv() or Paint.STRIKE_THRU_TEXT_FLAG
                tvTextDel!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del_sel, 0, 0)
            } else {
                // Clears both decoration bits.
                edit_eideter!!.paint.flags = paint.flags and (Paint.UNDERLINE_TEXT_FLAG or Paint.STRIKE_THRU_TEXT_FLAG).inv()
                tvTextDel!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del, 0, 0)
            }
            edit_eideter!!.setText(edit_eideter!!.text.toString())
            tvTextUnder!!.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_under, 0, 0)
        }
    }

    /**
     * Layout resource that the base activity inflates for this screen.
     */
    override fun setContentView(): Int {
        return R.layout.activity_image_text_edit
    }
}
