/*
 * Shows a paged list of saved records, either drafts or print history depending on the actType
 * extra, and lets the user reopen, print or delete them. Rows are fetched ten at a time with a
 * JSON post. The reply comes back to handler, matched by its request code, which fills mlist and
 * notifies the adapter. Tapping a row either opens a screen picked by the row's type or, in
 * management mode, toggles its selection. Deleting posts the selected ids and reloads from page
 * one, as does the return of any screen started with request code 8888.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.jyss.ProActivity
import com.valtavia.jyss.base.Share
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.adapter.DraftBoxAdapter
import com.wt.smallprint.base.Config
import com.wt.smallprint.base.TipsDialog
import com.wt.smallprint.info.DraftBoxListInfo
import com.wt.smallprint.utils.recyclerview.LinearSpacingItemDecoration
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.BitmapUtil
import com.wt.weiutils.utils.HttpUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_draft_box.*

import org.json.JSONObject

class DraftBoxActivity : ProActivity() {

    /**
     * Sent as the type field of every list request; read from the historyType extra, 0 when
     * absent.
     */
    var historyType = 0
    var actType = 0      //0-草稿箱 其他-打印历史
    var mAdater: DraftBoxAdapter? = null
    /**
     * Changed in place and followed by adapter notify calls: page 1 replies clear it and later
     * pages append to it.
     */
    var mlist: ArrayList<DraftBoxListInfo> = ArrayList()
    /**
     * Next page to request, starting at 1; refresh resets it and load-more increments it before
     * the request.
     */
    var page = 1
    /**
     * True in management mode, where taps select rows instead of opening them and the bottom
     * delete bar is shown.
     */
    var isDelete = false
    override fun setContentView(): Int {
        return R.layout.activity_draft_box
    }

    override fun initView() {
        historyType = intent.getIntExtra("historyType", 0)
        actType = intent.getIntExtra("actType", 0)
        if (actType == 0) {
            toolbarTitle!!.text = "草稿箱"
        } else {
            toolbarTitle!!.text = "打印历史"
        }
        toolbarRightText!!.text = "管理"
        toolbarRightText!!.textSize = 15f
        toolbarRightText!!.visibility = View.VISIBLE
        val space = Apps.dp2px(16f)
        val space1 = Apps.dp2px(10f)
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(space, space, space1, space1))
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdater = DraftBoxAdapter(this, mlist)
        mAdater!!.type = actType
        mAdater!!.setListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val bean = mlist[position]
                // In management mode a tap only flips the row's selection and resyncs the
                // select-all box.
                if (isDelete) {
                    bean.isSelect = !bean.isSelect //列表选中
                    mAdater!!.notifyItemChanged(position)
                    setCheckSelectAll()
                } else {
                    // Outside management mode the row's type picks the target: 1 and 3 open
                    // editors that also get type_id, 2 and 4 both open EditTextPhotoActivity, 6
                    // opens EditTextActivity, and 5 downloads and prints; a null or other type
                    // does nothing.
                    val type = mlist[position].type
                    if (type != null && type == 1) {
                        val intent = Intent(this@DraftBoxActivity, EditChecklistActivity::class.java)
                        intent.putExtra("json", mlist[position].content)
                        intent.putExtra("historyId", mlist[position].id)
                        intent.putExtra("type_id", mlist[position].type_id)
                        // Every branch uses request code 8888 so that onActivityResult reloads the
                        // list when the started screen returns.
                        startActivityForResult(intent, 8888)
                    } else if (type != null && type == 2) {
                        val intent = Intent(this@DraftBoxActivity, EditTextPhotoActivity::class.java)
                        intent.putExtra("json", mlist[position].content)
                        intent.putExtra("historyId", mlist[position].id)
                        startActivityForResult(intent, 8888)
                    } else if (type != null && type == 3) {
                        val intent = Intent(this@DraftBoxActivity, EditMemoActivity::class.java)
                        intent.putExtra("json", mlist[position].content)
                        intent.putExtra("historyId", mlist[position].id)
                        intent.putExtra("type_id", mlist[position].type_id)
                        startActivityForResult(intent, 8888)
                    } else if (type != null && type == 4) {
                        val intent = Intent(this@DraftBoxActivity, EditTextPhotoActivity::class.java)
                        intent.putExtra("json", mlist[position].content)
                        intent.putExtra("historyId", mlist[position].id)
                        startActivityForResult(intent, 8888)
                    } else if (type != null && type == 5) {
                        // Type 5 rows are not edited: content is treated as a download URL, and
                        // nothing is fetched unless Apps.isConnected() is true.
                        if (!Apps.isConnected()) {
                            showToast("请连接打印机")
                            return
                        }
                        val url = mlist[position].content  //网络图片地址
                        val localPath = BitmapUtil.getImagePath(getContext()) + "/" + System.currentTimeMillis().toString() + ".jpg" //本地图片地址
                        HHLog.e("TAG", "dbg  >>>>>>>>>>imgPath 课程表>>>>>>$localPath")
                        // The millisecond timestamp gives each download its own file; only
                        // onFinish goes on to PrintAct with that path, and a failure just shows a
                        // toast.
                        HttpUtil.getInstance().downFile(url, localPath, object : HttpUtil.OnDownBack {
                            override fun onFinish() {
                                val intent1 = Intent(this@DraftBoxActivity, PrintAct::class.java)
                                intent1.putExtra("imageType", "editPhotoImage")
                                intent1.putExtra("compressPath", localPath)
                                startActivityForResult(intent1, 8888)
                            }

                            override fun onStart(fize: Int) {
                            }

                            override fun onProgress(progress: Int) {
                            }

                            override fun onFailure() {
                                showToast("下载失败")
                            }
                        })
                    } else if (type != null && type == 6) {
                        val intent = Intent(this@DraftBoxActivity, EditTextActivity::class.java)
                        intent.putExtra("json", mlist[position].content)
                        intent.putExtra("historyId", mlist[position].id)
                        startActivityForResult(intent, 8888)
                    }
                }
            }

            override fun onLongClick(position: Int) {
            }
        })
        recyclerView.adapter = mAdater
        // The delete bar starts hidden to match isDelete being false.
        layoutBottom.visibility = View.GONE
    }

    override fun initData() {
        getDraftBoxData()
    }

    override fun initListener() {
        toolbarRightText!!.setOnClickListener {
            // Toggles management mode; selections are kept on the rows when leaving it, so they
            // show again when it is re-entered.
            isDelete = !isDelete
            mAdater!!.isDelete = isDelete
            mAdater!!.notifyDataSetChanged()
            if (isDelete) {
                toolbarRightText!!.text = "取消"
                layoutBottom.visibility = View.VISIBLE
            } else {
                toolbarRightText!!.text = "管理"
                layoutBottom.visibility = View.GONE
            }
        }

        tvDelete.setOnClickListener {
            // Only the tv_confirm button deletes; any other click reported by the dialog does
            // nothing here.
            val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                override fun click(v: View?) {
                    when (v!!.id) {
                        R.id.tv_confirm -> {
                            deleteDraftBox()
                        }
                    }
                }
            })
            // The texts are set after show(); only the tips wording differs between drafts and
            // history.
            dialog.show()
            if (actType == 0) {
                dialog.setTips("是否删除选中的草稿？")
            } else {
                dialog.setTips("是否删除选中的历史？")
            }
            dialog.setCancelText("取消")
            dialog.setConfirmText("删除")
        }

        checkBox.setOnClickListener {
            // Acts as a toggle: if every row is already selected all are cleared, otherwise all
            // are selected.
            val isSelectAll = isSelectAll()
            for (bean in mlist) {
                bean.isSelect = !isSelectAll
            }
            mAdater!!.notifyDataSetChanged()
            // The box is resynced from the rows rather than from the click; with an empty list
            // isSelectAll is true, so the box ends up checked.
            setCheckSelectAll()
        }

        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setEnableLoadMore(true)
        val mRefreshHeader = ClassicsHeader(this)
        val mRefreshFooter = ClassicsFooter(this)
        smartRefreshLayout.setRefreshHeader(mRefreshHeader)
        smartRefreshLayout.setDisableContentWhenRefresh(true)//是否在刷新的时候阻止内容的操作
        smartRefreshLayout.setEnableOverScrollBounce(true)//是否启用越界回弹
        smartRefreshLayout.setRefreshFooter(mRefreshFooter)
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            getDraftBoxData()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request is sent; handler rolls it back if that page fails.
            page++
            getDraftBoxData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads from page 1 for any result code, including a cancelled return.
        if (requestCode == 8888) {
            page = 1
            getDraftBoxData()
        }
    }

    fun setCheckSelectAll() {
        checkBox.isChecked = isSelectAll()
    }

    /**
     * Returns false at the first unselected row; an empty list counts as all selected.
     */
    private fun isSelectAll(): Boolean {
        for (bean in mlist) {
            if (!bean.isSelect) {
                return false
            }
        }
        return true
    }

    fun deleteDraftBox() {
        val jsonObj = JSONObject()
        jsonObj.put("token", Share.getToken(this))
        jsonObj.put("uid", Share.getUid(this))
        // Selected ids are joined, each followed by a comma, so ids 3 and 7 give "3,7,". With no
        // selection the string stays empty and no request is sent.
        var ids = ""
        for (bean in mlist) {
            if (bean.isSelect)
                ids += bean.id + ","
        }
        if (ids.isEmpty()) {
            showToast("请选择要删除的记录")
            return
        }
        jsonObj.put("ids", ids)
        HttpUtil.getInstance().postJson(Config.DRAFTBOX_DELETE_URL, jsonObj.toString(), Config.DRAFTBOX_DELETE_CODE, "", handler)
        // The loading indicator is hidden in handler when the delete reply arrives.
        showLoading("")
    }

    private fun getDraftBoxData() {
        val jsonObj = JSONObject()
        jsonObj.put("token", Share.getToken(this))
        jsonObj.put("uid", Share.getUid(this))
        jsonObj.put("page", page)
        // Page size is fixed at 10 rows per request.
        jsonObj.put("num", 10)
        jsonObj.put("type", historyType)
        // Both screens use the same endpoint, and only status, picked from actType, tells their
        // requests apart.
        if (actType == 0) {
            jsonObj.put("status", 1)
        } else {
            jsonObj.put("status", 2)
        }
        HttpUtil.getInstance().postJson(Config.PRINT_DRAFT_BOX_URL, jsonObj.toString(), Config.PRINT_DRAFT_BOX_CODE, "", handler)
        showLoading("")
    }

    override fun handler(msg: Message) {
        // Both replies arrive as JSON strings and are told apart by the code passed to postJson.
        val result = msg.obj as String
        when {
            msg.what == Config.PRINT_DRAFT_BOX_CODE -> {
                val json = JSONObject(result)
                hideLoading()
                if (json.optInt("code") == 200) {
                    // Page 1 replaces the list and unchecks select-all before rows are added,
                    // ending a pull-to-refresh; later pages append and end a load-more.
                    if (page == 1) {
                        mlist.clear()
                        checkBox.isChecked = false
                        smartRefreshLayout.finishRefresh()
                    } else smartRefreshLayout.finishLoadMore()

                    val list = gson!!.fromJson<ArrayList<DraftBoxListInfo>>(json.optString("data"), object : TypeToken<ArrayList<DraftBoxListInfo>>() {}.type)
                    for (info in list) {
                        // New rows take the current state of the select-all box, so with
                        // everything selected a load-more page arrives already selected and the
                        // box stays checked; page 1 clears the box first.
                        info.isSelect = checkBox.isChecked
                        mlist.add(info)
                    }
                    mAdater!!.notifyDataSetChanged()
                    // Only an empty page marks the end of data, not a short one. For example, if
                    // the server holds 25 rows, pages 1 to 3 return 10, 10 and 5, and only an
                    // empty page 4 stops further load-more.
                    if (list.size == 0)
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else if (page == 1) {
                    smartRefreshLayout.finishRefresh()
                } else {
                    // A failed page ends the load-more and is asked for again on the next one.
                    smartRefreshLayout.finishLoadMore()
                    page--
                }
            }
            msg.what == Config.DRAFTBOX_DELETE_CODE -> {
                val json = JSONObject(result)
                hideLoading()
                // The server's msg is shown whether or not the delete succeeded. Only code 200
                // reloads page 1, whose fresh rows arrive unselected because the select-all box is
                // unchecked first.
                showToast(json.optString("msg"))
                if (json.optInt("code") == 200) {
                    page = 1
                    getDraftBoxData()
                }
            }
        }
    }
}
