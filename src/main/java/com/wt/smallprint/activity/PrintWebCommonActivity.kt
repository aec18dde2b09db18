/*
 * Shows a four-column grid of preset web shortcuts followed by an add tile, and opens
 * PrintWebActivity with a URL taken from either a tapped tile or the search box. initRecyclerView
 * creates the adapter that initData fills from getCommonUrlList. initView calls onCheckEditStatus
 * after initRecyclerView because that method dereferences mAdapter. The manage button flips
 * isEdit, and onCheckEditStatus copies it into the adapter so fillData shows or hides the delete
 * icons. A tile with an empty URL acts as the add button, and showAddWebDialog removes and
 * re-appends it so it stays at the end after a new site is added.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.jyss.ProActivity
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.dialog.WebAddDialog
import com.wt.smallprint.utils.recyclerview.GridSpacingItemDecoration
import com.wt.weiutils.weight.MediumTextView

class PrintWebCommonActivity : ProActivity() {
    override fun initView() {

        hideToolbar()
        // Pads the top of the title bar by the status bar height so its content clears the status
        // bar once the toolbar is hidden.
        findViewById<LinearLayout>(R.id.titleBar_layout).setPadding(0, getStatusBarHeight(), 0, 0)
        initRecyclerView()

        onCheckEditStatus()

    }

    override fun initData() {
        // Replaces the adapter's list; its last entry is the add tile, whose title and URL are
        // empty.
        mAdapter!!.data = getCommonUrlList()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        findViewById<MediumTextView>(R.id.text_manage).setOnClickListener {
            isEdit = !isEdit
            onCheckEditStatus()
        }

        // Only the search IME action is consumed; other actions return false so default handling
        // still runs.
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val intent = Intent(getContext(),PrintWebActivity::class.java)
                val search = findViewById<EditText>(R.id.editSearch)
                // The typed text is passed as the URL unchanged, so an empty box still launches
                // the browser screen.
                intent.putExtra("webUrl",search.text.toString())
                startActivityForResult(intent,8888)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Assigned in initRecyclerView; every !! use in this class depends on that having run first.
     */
    var mAdapter: CommonWebAdapter? = null
    /**
     * Screen-level edit flag; the adapter keeps its own copy, which onCheckEditStatus refreshes.
     */
    var isEdit = false

    override fun handler(msg: Message) {
    }

    private fun initRecyclerView() {
        val dp2px: Int = Apps.dp2px(10f)
        // Adds 10dp spacing across the four columns; the true flag is passed through to
        // GridSpacingItemDecoration as is.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecoration(
                4,
                dp2px,
                true
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(getContext(),4)
        mAdapter = CommonWebAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { group, childView, position ->
            val item = mAdapter!!.data[position]
            // An empty webUrl marks the add tile, so tapping it opens the add dialog instead of
            // the browser.
            if (childView.id == R.id.itemLayout) {
                if (item.webUrl.isNotEmpty()) {
                    findViewById<EditText>(R.id.editSearch).setText("")
                    val intent = Intent(getContext(),PrintWebActivity::class.java)
                    intent.putExtra("webUrl",item.webUrl)
                    startActivityForResult(intent,8888)
                } else {
                    showAddWebDialog()

                }

            } else if (childView.id == R.id.img_del) {
                // The delete icon is only made visible in edit mode on tiles that have a URL.
                mAdapter!!.removeItem(position)
            }
        }
    }

    /**
     * 浏览页返回码
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Clears the search box only when request 8888 comes back with result 7777; any other
        // result keeps the typed text.
        if(requestCode==8888&&resultCode==7777){
            findViewById<EditText>(R.id.editSearch).setText("")
        }
    }


    override fun setContentView(): Int = R.layout.activity_print_web_common

    class CommonWebAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<CommonItem>(recyclerView, R.layout.item_web_common) {

        /**
         * Read by fillData; a change shows on screen only after notifyDataSetChanged.
         */
        var isEdit = false

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
            helper.setItemChildClickListener(R.id.img_del)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CommonItem) {
            helper.setText(R.id.text_title, model.webTitle)
            val imgDel = helper.getImageView(R.id.img_del)
            val imgIcon = helper.getImageView(R.id.img_icon)
            val textDefaultTitle = helper.getTextView(R.id.text_default_title)
            textDefaultTitle.text=model.webTitle
            // On site tiles the delete icon follows edit mode. If iconId is 0, as it is for
            // user-added sites, the title text on a grey rounded background replaces the icon.
            if (model.webUrl.isNotEmpty()) {
                imgIcon.scaleType=ImageView.ScaleType.CENTER_INSIDE
                if (isEdit) {
                    imgDel.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the space for the delete icon, so tiles
                    // keep the same layout in both modes.
                    imgDel.visibility = View.INVISIBLE
                }
                if(model.iconId!=0){
                    imgIcon.visibility = View.VISIBLE
                    imgIcon.setImageResource(model.iconId)
                    textDefaultTitle.visibility=View.GONE
                }else{
                    imgIcon.visibility = View.GONE
                    textDefaultTitle.visibility = View.VISIBLE
                    textDefaultTitle.setBackgroundResource(R.drawable.base_radius_fill_eeeeee_5)
                }


            } else {
                // The add tile stretches its icon with FIT_XY and never shows the delete icon or
                // the fallback title.
                imgIcon.visibility = View.VISIBLE
                imgIcon.setImageResource(model.iconId)
                imgIcon.scaleType=ImageView.ScaleType.FIT_XY
                imgDel.visibility = View.INVISIBLE
                textDefaultTitle.visibility = View.GONE
            }

        }
    }

    private fun onCheckEditStatus() {
        if (isEdit) {
            findViewById<MediumTextView>(R.id.text_manage).text = "完成"
        } else {
            findViewById<MediumTextView>(R.id.text_manage).text = "管理"
        }
        mAdapter!!.isEdit = isEdit
        // Rebinds every tile so all delete icons update together.
        mAdapter!!.notifyDataSetChanged()
    }

    private fun showAddWebDialog() {
        WebAddDialog(getContext(), object : WebAddDialog.OnClick {
            override fun click(title: String, url: String) {
                // Drops the last item, expected to be the add tile, then appends the new site with
                // iconId 0 and re-appends the add tile. With the six presets the list grows from 7
                // to 8 items, and the add tile moves to index 7.
                mAdapter!!.removeItem(mAdapter!!.data.size - 1)
                mAdapter!!.addLastItem(CommonItem(0, title, url))
                mAdapter!!.addLastItem(CommonItem(R.mipmap.pic_web_common_add_icon, "", ""))

            }
        }).show()
    }

    /**
     * An iconId of 0 means the tile shows its title text instead of an image; an empty webUrl
     * marks the add tile.
     */
    class CommonItem constructor(val iconId: Int, val webTitle: String, val webUrl: String)

    private fun getCommonUrlList(): MutableList<CommonItem> {
        val list = mutableListOf<CommonItem>()
        list.add(
            CommonItem(
                iconId = R.mipmap.pic_sina_icon,
                webTitle = "新浪",
                webUrl = "https://www.sina.com.cn/"
            )
        )
        list.add(
            CommonItem(
                iconId = R.mipmap.pic_tencent_icon,
                webTitle = "腾讯",
                webUrl = "https://news.qq.com/"
            )
        )

        list.add(
            CommonItem(
                iconId = R.mipmap.pic_baidu_icon,
                webTitle = "百度",
                webUrl = "https://www.baidu.com/"
            )
        )

        list.add(
            CommonItem(
                iconId = R.mipmap.pic_wangyi_icon,
                webTitle = "网易",
                webUrl = "https://news.163.com/"
            )
        )
        list.add(
            CommonItem(
                iconId = R.mipmap.pic_zhihu_icon,
                webTitle = "知乎",
                webUrl = "https://www.zhihu.com/"
            )
        )
        list.add(
            CommonItem(
                iconId = R.mipmap.pic_ctrip_icon,
                webTitle = "携程",
                webUrl = "https://www.ctrip.com/"
            )
        )
        /**
         * Must stay last, because showAddWebDialog removes the final item before appending a new
         * site.
         */
        list.add(
            CommonItem(iconId = R.mipmap.pic_web_common_add_icon, webTitle = "", webUrl = "")
        )

        return list
    }
}
