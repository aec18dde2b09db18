/*
 * Edits a checklist passed in as JSON, showing its rows between a top and a bottom image, and
 * saves or prints it. Confirmed rows live in mlist and are drawn by mAdater. Tapping a row or an
 * image opens a bottom panel whose draft rows live in mEditList and are rebuilt as EditTexts by
 * showEditItem; tvSure copies the draft into mlist and tvCancel drops it. Saving and printing
 * share one path: a capture of scrollView is written to a file and uploaded, the handler stores
 * the returned url as preview and calls saveCheckList, and isPrint decides whether that posts a
 * save request or opens PrintAct. A global layout listener pads the bottom panel above the soft
 * keyboard.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.jyss.ProActivity
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.adapter.CheckListAdapter
import com.wt.smallprint.adapter.CheckListEditAdapter
import com.wt.smallprint.base.Config
import com.wt.smallprint.base.TipsDialog
import com.wt.smallprint.info.CheckDetailInfo
import com.wt.weiutils.utils.BitmapUtil
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.utils.StatusBarUtils
import com.wt.weiutils.weight.BoldTextView
import com.wt.weiutils.weight.MediumTextView

import org.json.JSONObject

class EditChecklistActivity : ProActivity() {

    /**
     * Parsed from the json extra in initData. Later code dereferences it with !!, so it must be
     * set before any click or handler message.
     */
    var checkListInfo: CheckDetailInfo? = null
    /**
     * Confirmed rows: shown in rvCheckList and copied into contentArr by saveCheckList.
     */
    var mlist = ArrayList<String>()
    /**
     * Draft rows of the bottom panel. Each EditText built by showEditItem writes back into its own
     * index here.
     */
    var mEditList = ArrayList<String>()
    var mAdater: CheckListAdapter?=null
    var mEditAdater: CheckListEditAdapter?=null
    /**
     * Stays -1 until a row of rvCheckList is tapped.
     */
    var selectPosition = -1
    /**
     * Set by the button that starts an upload and read by saveCheckList once the upload answers:
     * true opens PrintAct, false posts a save request.
     */
    private var isPrint = false
    /**
     * Empty for a new checklist. When set, saveCheckList sends it as id.
     */
    var historyId = ""
    var type_id = ""
    /**
     * Every message obj is parsed as a JSON string before the switch, so a reply that is not JSON
     * throws here. Only code 200 moves on: an upload reply stores url as preview and continues to
     * saveCheckList, and a save reply records the id and closes the screen.
     */
    override fun handler(msg: Message) {
        val json = JSONObject(msg.obj as String)
        when (msg.what) {
            Config.PRINT_SAVE_CODE -> {
                hideLoading()
                showToast(json.optString("msg"))
                if (json.optInt("code") == 200) {
                    val data = JSONObject(json.optString("data"))
                    historyId = data.optString("id")
                    finish()
                }
            }
            Config.UPLOAD_CODE -> {
                if (json.optInt("code") == 200) {
                    val jsonObject = json.getJSONObject("data")
                    jsonObject.optString("id")
                    val urlStr = jsonObject.optString("url")
                    checkListInfo!!.preview = urlStr
                    // Loading stays visible through this call. saveCheckList hides it on the print
                    // branch; otherwise the save reply hides it.
                    saveCheckList()
                } else {
                   hideLoading()
                }
            }
            else->{

            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_checklist_edit
    }


    override fun initView() {
        hideToolbar()
        findViewById<ImageView>(R.id.ivSave).setVisibility(View.VISIBLE)
        findViewById<BoldTextView>(R.id.tvTitle).setText("编辑清单")

    }

    override fun initData() {
        // type_id and historyId fall back to empty strings when the extras are absent.
        type_id = intent.getStringExtra("type_id")?:""
        historyId = intent.getStringExtra("historyId")?:""
        val tempJson = intent.getStringExtra("json")
        // A missing json extra leaves checkListInfo null, and the !! on the next lines then
        // throws.
        checkListInfo = getGson()!!.fromJson<CheckDetailInfo>(tempJson, CheckDetailInfo::class.java)
        ImageUtil.getInstance().loadImage(this, findViewById<ImageView>(R.id.imageTop), checkListInfo!!.topImg.imgUrl)
        ImageUtil.getInstance().loadImage(this, findViewById<ImageView>(R.id.imageBottom), checkListInfo!!.bottomImg.imgUrl)
        findViewById<RecyclerView>(R.id.rvCheckList).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdater = CheckListAdapter(this, mlist)
        mAdater!!.checkListInfo = checkListInfo
        // Tapping any confirmed row opens the editor on all rows, because showEdit copies the
        // whole of mlist.
        mAdater!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                selectPosition = position
                showEdit()
            }
            override fun onLongClick(position: Int) {
            }
        })

        findViewById<RecyclerView>(R.id.rvCheckList).adapter = mAdater
        findViewById<RecyclerView>(R.id.rvEdit).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter's delete button reads the row index from the view tag, removes that entry
        // and also rebuilds the inline rows, so their indexes stay in step with mEditList.
        mEditAdater = CheckListEditAdapter(this, mEditList, View.OnClickListener { v ->
            val index = v.getTag() as Int
            when (v.getId()) {
                R.id.ivDelete -> {
                    mEditList.removeAt(index)
                    mEditAdater!!.notifyDataSetChanged()
                    showEditItem()
                }
            }
        })
        mEditAdater!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
            }

            override fun onLongClick(position: Int) {
            }
        })
        findViewById<RecyclerView>(R.id.rvEdit).adapter = mEditAdater
        // Filled after a 100 ms delay rather than at once, because the width of imageTop reads 0
        // before the first layout and the adapter needs it as parentWidth.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (checkListInfo!!.contentArr != null) {
                    mlist.addAll(checkListInfo!!.contentArr)
                }
                mAdater!!.parentWidth = findViewById<View>(R.id.imageTop).width.toFloat()
                mAdater!!.notifyDataSetChanged()
            }
        }, 100)
        log("数据结构：" + getGson()!!.toJson(checkListInfo))

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Back offers to save while rows are being edited, or once the confirmed rows
                // (mlist, what a save stores) differ from the opened ones, also after tvCancel.
                if (mEditList.size == 0 && mlist == (checkListInfo!!.contentArr ?: ArrayList<String>())) {
                    finish()
                } else {
                    showSaveDialog()
                }
            }
        })
        // Printing needs a connected printer. It sets isPrint so that the upload reply leads to
        // PrintAct instead of a server save.
        findViewById<ImageView>(R.id.ivPrint).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (!Apps.isConnected()) {
                    showToast("请连接打印机")
                    return
                }
                isPrint = true;
                val copy = BitmapUtil.shotScrollView(findViewById(R.id.scrollView), 200)
                showLoading("")
                uploadPic(BitmapUtil.saveImg(copy, System.currentTimeMillis().toString() + ".jpg", this@EditChecklistActivity))
            }
        })

        // Drops the draft; mlist keeps the last confirmed rows.
        findViewById<MediumTextView>(R.id.tvCancel).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<LinearLayout>(R.id.layoutBottom).setVisibility(View.GONE)
                mEditList.clear()
                mEditAdater!!.notifyDataSetChanged()
            }
        })

        // Replaces mlist with the draft as it stands, blank rows included, and re-reads the width
        // of imageTop for the adapter.
        findViewById<MediumTextView>(R.id.tvSure).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                log("宽度"+findViewById<ImageView>(R.id.imageTop).width);
                log("宽度"+findViewById<ImageView>(R.id.imageTop).layoutParams.width);
                mAdater!!.parentWidth = findViewById<View>(R.id.imageTop).width.toFloat()
                findViewById<LinearLayout>(R.id.layoutBottom).setVisibility(View.GONE)
                mlist.clear()
                mlist.addAll(mEditList)
                mAdater!!.notifyDataSetChanged()
            }
        })

        findViewById<ImageView>(R.id.imageTop).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                showEdit()
            }
        })

        findViewById<ImageView>(R.id.imageBottom).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                showEdit()
            }
        })

        // Adds one blank draft row and rebuilds the inline rows, so the new EditText is last in
        // mEditTexts.
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                mEditList.add("")
                showEditItem()
                // Posted so it runs after the new row is laid out: the scroll can then reach it,
                // and mEditTexts is never empty here because a row was just added.
                Handler().post(object:Runnable{
                    override fun run() {
                        findViewById<NestedScrollView>(R.id.scrollViewEdit).fullScroll(View.FOCUS_DOWN)
                        mEditTexts.get(mEditTexts.size-1).setFocusable(true)
                        mEditTexts.get(mEditTexts.size-1).setFocusableInTouchMode(true)
                        mEditTexts.get(mEditTexts.size-1).requestFocus()
                        mEditTexts.get(mEditTexts.size-1).setSelection(0)
                    }
                })
                mEditAdater!!.isNotif = true
                mEditAdater!!.notifyDataSetChanged()
            }
        })

        findViewById<ImageView>(R.id.ivSave).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // Does nothing while there are no confirmed rows. The dialog save in
                // showSaveDialog has no such check.
                if (mlist.size == 0) return
                isPrint = false
                val copy = BitmapUtil.shotScrollView(findViewById(R.id.scrollView), 200)
                showLoading("")
                uploadPic(BitmapUtil.saveImg(copy, System.currentTimeMillis().toString() + ".jpg", this@EditChecklistActivity))
            }
        })


        // 适配 底部虚拟按键对 布局的遮挡问题。
        val decorView = window.decorView
        val decorViewObserver = decorView.viewTreeObserver
        val contentView = findViewById<LinearLayout>(R.id.layoutBottom)
        // Attached once here; the listener then runs on every layout pass of the window.
        decorViewObserver.addOnGlobalLayoutListener(getGlobalLayoutListener(decorView, contentView))
    }

    /**
     * Starts the draft from mlist, or from one blank row when mlist is empty, so the panel never
     * opens with no rows.
     */
    private fun showEdit(){
        mEditList.clear()
        findViewById<LinearLayout>(R.id.layoutBottom).setVisibility(View.VISIBLE)
        if (mlist.size == 0){
            mEditList.add("")
        }else{
            mEditList.addAll(mlist)
        }
        showEditItem()
        mEditAdater!!.notifyDataSetChanged()
    }

    /**
     * Confirm takes the same capture-and-upload path as ivSave with isPrint false, so the save
     * reply closes the screen. Cancel closes without saving.
     */
    private fun showSaveDialog() {
        var dialog = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    isPrint = false
                    val copy = BitmapUtil.shotScrollView(findViewById<ScrollView>(R.id.scrollView), 200)
                    showLoading("")
                    uploadPic(BitmapUtil.saveImg(copy, System.currentTimeMillis().toString() + ".jpg", this@EditChecklistActivity))
                } else if (view.id == R.id.tv_cancel) {
                    finish()
                }
            }
        })
        dialog.show()
        dialog.setTips("是否需要保存至草稿箱？")
        dialog.setCancelText("取消")
        dialog.setConfirmText("保存")

    }


    /**
     * Rebuilt together with layoutEditParent: entry i is the EditText of draft row i.
     */
    var mEditTexts = ArrayList<EditText>()
    /**
     * Clears layoutEditParent and inflates one row per draft entry, so it must run again after any
     * change to the size of mEditList. Example: with the draft [a, b, c], deleting b removes index
     * 1, and the rebuild gives a at 0 and c at 1.
     */
    fun showEditItem() {
        findViewById<LinearLayout>(R.id.layoutEditParent).removeAllViews()
        //  清空编辑框集合
        mEditTexts.clear()
        val size: Int = mEditList.size
        for (i in 0 until size) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.item_checklist_edit, null)
            view.findViewById<EditText>(R.id.edit).setText(mEditList.get(i))
            view.findViewById<EditText>(R.id.edit).setTag(i)
            // Each row keeps its own index. Deleting a row, here or through mEditAdater, rebuilds
            // every row, so these indexes always match positions in mEditList.
            val index = i
            view.findViewById<EditText>(R.id.edit).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    // Every keystroke overwrites this entry, so mEditList always holds what the
                    // fields show, and tvSure copies that text.
                    mEditList.set(index, charSequence.toString())
                }
                override fun afterTextChanged(editable: Editable) {
                   }
            })
            // 给编辑框集合添加数据
            mEditTexts.add(view.findViewById(R.id.edit))
            view.findViewById<ImageView>(R.id.ivDelete).setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View) {
                    mEditList.removeAt(index)
                    showEditItem()
                }
            })
            findViewById<LinearLayout>(R.id.layoutEditParent).addView(view)
        }

        findViewById<LinearLayout>(R.id.layoutEditParent).requestFocus()
        findViewById<LinearLayout>(R.id.layoutEditParent).setFocusable(true)
        findViewById<LinearLayout>(R.id.layoutEditParent).setFocusableInTouchMode(true)

    }

    // 获取软键盘监听
    fun getGlobalLayoutListener(decorView: View, contentView: View): ViewTreeObserver.OnGlobalLayoutListener {
        // Keyboard height is the root view height minus the bottom of the visible frame. Example:
        // a root of 2340 and a visible bottom of 1500 give 840. With force_fsg_nav_bar at 0 and a
        // virtual bar of 126, the panel is padded by 714; otherwise it is padded by 840.
        return ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            //获取当前界面可视部分
            decorView.getWindowVisibleDisplayFrame(r)
            //获取屏幕的高度
            val screenHeight = decorView.getRootView().height
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            val heightDifference = screenHeight - r.bottom
            if (heightDifference == 0) { // 隐藏键盘
                // Padding is changed only when it differs, since each setPadding can cause another
                // layout pass and call this listener again.
                if (contentView.getPaddingBottom() != 0) {
                    //恢复正常位置
                    StatusBarUtils.getVirtualBarHeight(this@EditChecklistActivity)
                    contentView.setPadding(0, 0, 0, 0)
                }
            } else { // 键盘弹出
                // This guard skips the update when the padding already equals the full keyboard
                // height.
                if (contentView.getPaddingBottom() != heightDifference) {
                    val force_fsg_nav_bar =
                        Settings.Global.getInt(contentResolver, "force_fsg_nav_bar", 0)
                    if (force_fsg_nav_bar != 0) {
                        //全面屏
                        contentView.setPadding(0, 0, 0, heightDifference)
                    } else {
                        contentView.setPadding(
                            0, 0, 0,
                            heightDifference
                                    - StatusBarUtils.getVirtualBarHeight(this@EditChecklistActivity)
                        )
                    }
                }
            }
        }
    }


    /**
     * Replaces contentArr of checkListInfo itself with a copy of mlist. The JSON that is sent, or
     * handed to PrintAct, therefore carries the confirmed rows and the preview url set by the
     * upload.
     */
    private fun saveCheckList() {
        val p = JSONObject()
        p.put("token", Share.getToken(this)).put("uid", Share.getUid(this))
        p.put("type", "1")
        if (historyId.isNotEmpty()) p.put("id", historyId)
        p.put("type_id", type_id)
        val content = checkListInfo
        content!!.contentArr=ArrayList<String>()
        for (i in mlist){
            content.contentArr.add(i)
        }
        p.put("content", getGson()!!.toJson(content))
        // The print branch makes no server request. It hands PrintAct a fresh capture file
        // together with the checklist JSON.
        if (isPrint) {
            hideLoading()
            val copy = BitmapUtil.shotScrollView(findViewById<ScrollView>(R.id.scrollView), 0)
            val intent = Intent(this, PrintAct::class.java)
            intent.putExtra("compressPath", BitmapUtil.saveImg(copy, System.currentTimeMillis().toString() + ".jpg", this))
            intent.putExtra("contentType", 1)
            intent.putExtra("imageType", "checkListImage")
            intent.putExtra("contentInfo", getGson()!!.toJson(checkListInfo))
            startActivity(intent)
        } else {
            // The reply arrives in handler as PRINT_SAVE_CODE.
            HttpUtil.getInstance().postJson(Config.PRINT_SAVE_URL, p.toString(), Config.PRINT_SAVE_CODE, "", handler)
            showLoading("")
        }
    }

    /**
     * The reply arrives in handler as UPLOAD_CODE, with the image sent under the part name file.
     */
    private fun uploadPic(imgPath: String) {
        HttpUtil.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, imgPath, Config.UPLOAD_CODE, handler, "file")

    }
}
