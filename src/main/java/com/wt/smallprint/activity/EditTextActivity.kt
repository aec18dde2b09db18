/*
 * Builds a text-printing screen: the user types into an editor and styles it with font size, bold,
 * italic, underline, strikethrough, line spacing, alignment and a left indent, and every change
 * rebuilds a rotated preview inside scrollText. The style fields are state shared by the two
 * painters: setTextStyle paints the editor and its toolbar icons, while setTextPreview with
 * setPreViewTextStyle paints the preview, so each control updates its field before the preview is
 * rebuilt. Printing captures scrollText as a jpg and uploads it with HttpUtil. The reply comes
 * back through handler, which stores the returned url in textInfo, captures the preview again and
 * opens PrintAct with that image and textInfo as JSON.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.jyss.ProActivity
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.adapter.LineSpacingAdapter
import com.wt.smallprint.base.Config
import com.wt.smallprint.info.MessageInfo
import com.wt.smallprint.info.TextInfo
import com.wt.weiutils.utils.BitmapUtil
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.activity_text_edit.*

import org.json.JSONObject

class EditTextActivity : ProActivity() {

    /**
     * Filled in initData from the "historyId" intent extra, or left empty when that extra is
     * absent.
     */
    var historyId: String = ""
    /**
     * Set in initData, either parsed from the "json" extra or newly created; handler dereferences
     * it with !!, so initData must run before any upload reply arrives.
     */
    var textInfo: TextInfo? = null

    //行间距
    var lineSpace = 0.3f
    /**
     * Twelve line-spacing choices built by initAdapter; the entry whose status is 1 is the
     * selected one, and its title parsed as a float becomes lineSpace, which is multiplied by 20
     * to give extra pixels between lines (the default 0.3 gives 6).
     */
    var lineSpacingList = ArrayList<MessageInfo>()
    var adapter: LineSpacingAdapter? = null
    //对齐方式
    var showGravity: Int = Gravity.LEFT
    //缩进
    var indentationDistance = 0
    //字体样式
    var textSize: Float = 32.0f
    /**
     * Style toggles flipped by setTextAttributes and read both by setTextStyle for the editor and
     * by setPreViewTextStyle for every preview TextView.
     */
    var isBold = false
    var isUnderLine = false
    var isCenterLine = false
    var isIncline = false

    /**
     * Open or closed state of the three option panels; after any setTextAttributes call at most
     * one of them is true, because each case clears the other two.
     */
    var isTextSizeShow = false
    var isLineSpacingShow = false
    var isTextAlignShow = false

    //默认横向排列
    var textDirection: Int = 1


    /**
     * msg.obj is cast to String and parsed as JSON, so a non-string object or malformed body
     * throws here; the loading indicator is hidden before parsing, whatever the outcome.
     */
    override fun handler(msg: Message) {
        val jsonObj = msg.obj
        hideLoading()
        val response = JSONObject(jsonObj as String)
        // Only a reply tagged with the upload code and carrying code 200 moves on to printing; any
        // other reply does nothing beyond hiding the loading indicator.
        if (msg.what == Config.UPLOAD_CODE) {
            if (response.optInt("code") == 200) {
                val data = response.getJSONObject("data")
                val id = data.optString("id")
                val url = data.optString("url")
                textInfo!!.preview = url
                textInfo!!.content = edit_eideter.text.toString()
                // The preview is captured and saved again, so PrintAct receives a new jpg path
                // (the value returned by BitmapUtil.saveImg) rather than the file that was
                // uploaded.
                val bitmap = BitmapUtil.shotScrollView(scrollText, 0)
                startActivity(
                    Intent(this, PrintAct::class.java).putExtra(
                        "compressPath", BitmapUtil.saveImg(
                            bitmap, System.currentTimeMillis().toString() + ".jpg", this
                        )
                    ).putExtra("imageType", "editTextImage")
                        .putExtra("contentType", 6)
                        .putExtra("contentInfo", getGson()!!.toJson(textInfo))
                )
            }
        }
    }


    override fun setContentView(): Int {
        return R.layout.activity_text_edit
    }

    override fun initView() {
        hideToolbar()
        tvTitle.text = "文字打印"
    }

    /**
     * Sets the editor's spacing to match the default lineSpace, hides the preview until there is
     * text, fills the spacing list, then restores any text passed in through the intent.
     */
    override fun initData() {
        indentationDistance = 0
        edit_eideter.setLineSpacing(lineSpace * 20f, 1.0f)
        scrollText.visibility = View.GONE
        initAdapter()

        historyId = if (intent.getStringExtra("historyId") != null) intent.getStringExtra("historyId")!! else ""
        val json = intent.getStringExtra("json")
        // A missing or empty "json" extra gives a fresh TextInfo instead of trying to parse.
        if (json != null && json.isNotEmpty()) {
            textInfo = getGson()!!.fromJson(json, TextInfo::class.java)
        } else {
            textInfo = TextInfo()
        }

        // Restored content goes into the editor and the preview is built with the current
        // direction straight away, so the preview shows without waiting for an edit.
        if (textInfo!!.content?.isNotEmpty()!!) {
            edit_eideter.setText(textInfo!!.content)
            setTextPreview(textDirection)
        }

    }

    private fun initAdapter() {
        // Index 0 ("0.3") starts with status 1 so that the highlighted entry matches the initial
        // lineSpace of 0.3.
        for (i in 0..11) {
            val messageInfo = MessageInfo()
            if (i == 0) {
                messageInfo.status = 1
                messageInfo.setTitle("0.3")
            } else if (i == 1) {
                messageInfo.status = 0
                messageInfo.setTitle("0.5")
            } else if (i == 2) {
                messageInfo.status = 0
                messageInfo.setTitle("1.0")
            } else if (i == 3) {
                messageInfo.status = 0
                messageInfo.setTitle("1.5")
            } else if (i == 4) {
                messageInfo.status = 0
                messageInfo.setTitle("2.0")
            } else if (i == 5) {
                messageInfo.status = 0
                messageInfo.setTitle("2.5")
            } else if (i == 6) {
                messageInfo.status = 0
                messageInfo.setTitle("3.0")
            } else if (i == 7) {
                messageInfo.status = 0
                messageInfo.setTitle("3.5")
            } else if (i == 8) {
                messageInfo.status = 0
                messageInfo.setTitle("4.0")
            } else if (i == 9) {
                messageInfo.status = 0
                messageInfo.setTitle("4.5")
            } else if (i == 10) {
                messageInfo.status = 0
                messageInfo.setTitle("5.0")
            } else if (i == 11) {
                messageInfo.status = 0
                messageInfo.setTitle("6.0")
            }
            lineSpacingList.add(messageInfo)
        }
        // Laid out as a single horizontal strip of choices.
        recyclerLineSpacing.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        adapter = LineSpacingAdapter(this, lineSpacingList)
        recyclerLineSpacing.adapter = adapter
        adapter!!.setListener(object : ItemClickListener {
            // Marks only the tapped entry as selected, then parses its title; tapping "1.5" gives
            // lineSpace 1.5 and 30 extra pixels per line in both the editor and the rebuilt
            // preview, and notifyDataSetChanged redraws the highlight.
            override fun onItemClick(position: Int) {
                for (i in 0 until lineSpacingList.size) {
                    if (position == i) {
                        lineSpacingList[i].status = 1
                    } else {
                        lineSpacingList[i].status = 0
                    }
                }
                lineSpace = lineSpacingList[position].getTitle().toFloat()
                edit_eideter.setLineSpacing(lineSpace * 20f, 1.0f)
                setTextPreview(textDirection)
                adapter!!.notifyDataSetChanged()
            }

            //longpress
            override fun onLongClick(position: Int) {}
        })
    }


    override fun initListener() {

        back.setOnClickListener {
            finish()
        }
        // Printing requires a connected printer and text that is not blank (whitespace-only input
        // is rejected by the trim), and each failed check stops with a toast.
        ivPrint.setOnClickListener {
            if (!Apps.isConnected()) {
                showToast("请连接打印机")
                return@setOnClickListener
            }
            val content = edit_eideter.text.toString()
            if (content.trim().isEmpty()) {
                showToast("请输入文字内容")
                return@setOnClickListener
            }

            // Captures scrollText, which holds the styled preview rather than the editor, so the
            // printed image shows the preview's size, spacing and rotation.
            val bitmap = BitmapUtil.shotScrollView(scrollText, 0)
            uploadPic(
                BitmapUtil.saveImg(
                    bitmap,
                    System.currentTimeMillis().toString() + ".jpg", this
                )
            )
        }

        // Even with an empty body, setting a listener makes the bar clickable, so taps on it are
        // consumed there.
        linear_bottom.setOnClickListener {
        }


        //字号样式修改
        tvTextSize.setOnClickListener {
            // Each style button first rebuilds the preview from the current fields, then
            // setTextAttributes opens or closes its panel or flips its flag; codes are 0 size, 1
            // bold, 2 underline, 3 italic, 4 strikethrough, 5 line spacing and 6 alignment.
            setTextPreview(textDirection)
            setTextAttributes(0)
        }

        tvTextBold.setOnClickListener {
            setTextPreview(textDirection)
            setTextAttributes(1)
        }

        tvTextUnder.setOnClickListener {
            setTextPreview(textDirection)
            setTextAttributes(2)
        }

        tvTextIncline.setOnClickListener {
            setTextPreview(textDirection)
            setTextAttributes(3)
        }
        tvTextDel.setOnClickListener {
            setTextPreview(textDirection)
            setTextAttributes(4)
        }

        tvTextLineSpacing.setOnClickListener {
            setTextPreview(textDirection)
            setTextAttributes(5)
        }
        tvTextAlign.setOnClickListener {
            setTextPreview(textDirection)
            setTextAttributes(6)
        }

        // The chosen gravity is stored before setTextAlign and setTextPreview run, because both
        // read it to highlight the button and to lay out the preview.
        tvAlignLeft.setOnClickListener {
            showGravity = Gravity.LEFT
            setTextAlign(showGravity)
            setTextPreview(textDirection)
        }
        tvAlignCenter.setOnClickListener {
            showGravity = Gravity.CENTER_HORIZONTAL
            setTextAlign(showGravity)
            setTextPreview(textDirection)
        }
        tvAlignRight.setOnClickListener {
            showGravity = Gravity.RIGHT
            setTextAlign(showGravity)
            setTextPreview(textDirection)
        }

        // Indent steps down by 20 px and is clamped at 0, so 20 becomes 0 and 0 stays 0; editor
        // padding and preview padding change together.
        tvScaleLess.setOnClickListener {
            indentationDistance -= 20
            if (indentationDistance <= 0) {
                indentationDistance = 0
            }
            edit_eideter.setPadding(indentationDistance, 0, 0, 0)
            setTextPreview(textDirection)
        }
        // A step is refused if the new indent would pass half the editor width: with a width of
        // 300 the limit is 150, so 140 cannot go to 160. Before layout the width is 0, which
        // blocks every step.
        tvScaleMore.setOnClickListener {
            val distance = indentationDistance + 20
            if (distance > edit_eideter.width / 2) return@setOnClickListener
            indentationDistance += 20
            edit_eideter.setPadding(indentationDistance, 0, 0, 0)
            setTextPreview(textDirection)
        }

        image_jian.setOnClickListener {
            if (seekbar.progress == 0) return@setOnClickListener
            seekbar.progress = seekbar.progress - 5
            // textSize is always the seekbar progress plus 32. Here the progress is stepped down
            // by 5 first (the seekbar stops at 0), so progress 20 gives 15 and textSize 47.
            textSize = seekbar.progress + 32f
            setTextPreview(textDirection)
        }

        image_jia.setOnClickListener {
            if (seekbar.progress == 80) return@setOnClickListener
            seekbar.progress = seekbar.progress + 5
            // Same offset as the decrease button: progress 20 steps up to 25 and textSize 57. The
            // seekbar stops at 80, and the step is blocked once progress reaches it.
            textSize = seekbar.progress + 32f
            setTextPreview(textDirection)
        }

        // The size changes only when the drag ends; onProgressChanged is left empty, so the plus
        // and minus buttons, which set progress from code, compute textSize themselves.
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Progress 48 gives textSize 80; TextView reads this value in sp units.
                textSize = seekBar.progress + 32f
                setTextPreview(textDirection)
            }
        })

        // Every edit rebuilds the whole preview, so its cost grows with the length of the text.
        edit_eideter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setTextPreview(textDirection)
            }
        })
    }


    /**
     * 设置文字属性
     */
    private fun setTextAttributes(type: Int) {
        rlTextSize.visibility = View.GONE
        recyclerLineSpacing.visibility = View.GONE
        llAlign.visibility = View.GONE
        tvTextSize.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_size, 0, 0)
        tvTextLineSpacing.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_line_spacing, 0, 0)
        tvTextAlign.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_align, 0, 0)
        when (type) {
            //字号大小
            0 -> {
                isLineSpacingShow = false
                isTextAlignShow = false
                // Tapping the size button a second time closes the panel it opened.
                isTextSizeShow = !isTextSizeShow
                if (isTextSizeShow) {
                    rlTextSize.visibility = View.VISIBLE
                    tvTextSize.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_size_sel, 0, 0)
                } else {
                    rlTextSize.visibility = View.GONE
                    tvTextSize.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_size, 0, 0)
                }
            }
            //加粗
            1 -> {
                // Only the flag flips here; setTextStyle then applies all four style flags
                // together.
                isBold = !isBold
                isTextSizeShow = false
                isLineSpacingShow = false
                isTextAlignShow = false
                setTextStyle()
            }
            //下划线
            2 -> {
                isTextSizeShow = false
                isLineSpacingShow = false
                isTextAlignShow = false
                isUnderLine = !isUnderLine
                setTextStyle()

            }
            //倾斜
            3 -> {
                isTextSizeShow = false
                isLineSpacingShow = false
                isTextAlignShow = false
                isIncline = !isIncline
                setTextStyle()
            }
            //中划线
            4 -> {
                isTextSizeShow = false
                isTextAlignShow = false
                isLineSpacingShow = false
                isCenterLine = !isCenterLine
                setTextStyle()
            }
            //行间距
            5 -> {
                isTextAlignShow = false
                isTextSizeShow = false
                // Opens or closes the horizontal strip built by initAdapter.
                isLineSpacingShow = !isLineSpacingShow
                if (isLineSpacingShow) {
                    tvTextLineSpacing.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_line_spacing_sel, 0, 0)
                    recyclerLineSpacing.visibility = View.VISIBLE
                } else {
                    recyclerLineSpacing.visibility = View.GONE
                    tvTextLineSpacing.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_line_spacing, 0, 0)
                }
            }
            //对齐方式
            6 -> {
                isTextSizeShow = false
                isLineSpacingShow = false
                isTextAlignShow = !isTextAlignShow
                if (isTextAlignShow) {
                    tvTextAlign.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_align_sel, 0, 0)
                    llAlign.visibility = View.VISIBLE
                } else {
                    llAlign.visibility = View.GONE
                    tvTextAlign.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_align, 0, 0)
                }
            }
        }

    }

    /**
     * 设置字体样式
     */
    fun setTextStyle() {
        if (isBold) {
            tvTextBold.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_bold_sel, 0, 0)
            if (isIncline) {
                //设置斜体
                edit_eideter.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)
                tvTextIncline.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline_sel, 0, 0)
            } else {
                //设置字体加粗
                edit_eideter.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                tvTextIncline.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline, 0, 0)
            }
        } else {
            if (isIncline) {
                //设置斜体
                edit_eideter.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
                tvTextIncline.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline_sel, 0, 0)
            } else {
                edit_eideter.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                tvTextIncline.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_incline, 0, 0)
            }
            tvTextBold.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_bold, 0, 0)
        }
        // Kotlin evaluates and/or from left to right here, so underline-only is (flags and not
        // STRIKE) or UNDERLINE: it clears strikethrough, then sets underline.
        if (isUnderLine) {
            edit_eideter.paint.isAntiAlias = true //抗锯齿
            if (isCenterLine) {
                // Only the two line flags change; anti-aliasing and the paint's other flags stay.
                edit_eideter.paint.flags = edit_eideter.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.UNDERLINE_TEXT_FLAG //中划线和下滑线
                tvTextDel.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del_sel, 0, 0)
            } else {
                edit_eideter.paint.flags = edit_eideter.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv() or Paint.UNDERLINE_TEXT_FLAG //下划线
                tvTextDel.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del, 0, 0)
            }
            // Resetting the text makes the editor redraw with the new paint flags, and because it
            // fires the TextWatcher, the preview is also rebuilt with the flag just toggled.
            edit_eideter.setText(edit_eideter.text.toString())
            tvTextUnder.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_under_sel, 0, 0)
        } else {
            edit_eideter.paint.isAntiAlias = true //抗锯齿
            if (isCenterLine) {
                edit_eideter.paint.flags = edit_eideter.paint.flags and Paint.UNDERLINE_TEXT_FLAG.inv() or Paint.STRIKE_THRU_TEXT_FLAG //中划线
                tvTextDel.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del_sel, 0, 0)
            } else {
                // With neither line style selected, both line flags are cleared together and the
                // paint's other flags are kept.
                edit_eideter.paint.flags = edit_eideter.paint.flags and (Paint.STRIKE_THRU_TEXT_FLAG or Paint.UNDERLINE_TEXT_FLAG).inv() //取消设置的的划线
                tvTextDel.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_del, 0, 0)
            }
            edit_eideter.setText(edit_eideter.text.toString())
            tvTextUnder.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_text_under, 0, 0)
        }
    }

    /**
     * 设置对齐方式
     */
    private fun setTextAlign(gravity: Int) {
        tvAlignLeft.setTextColor(resources.getColor(R.color.color_99))
        tvAlignCenter.setTextColor(resources.getColor(R.color.color_99))
        tvAlignRight.setTextColor(resources.getColor(R.color.color_99))
        tvAlignLeft.setBackgroundResource(R.drawable.bg_gray_5)
        tvAlignCenter.setBackgroundResource(R.drawable.bg_gray_5)
        tvAlignRight.setBackgroundResource(R.drawable.bg_gray_5)
        // TOP is combined with the horizontal choice so that text stays at the top of the editor
        // while its alignment changes.
        edit_eideter.gravity = Gravity.TOP or gravity
        when (gravity) {
            Gravity.LEFT -> {
                tvAlignLeft.setTextColor(resources.getColor(R.color.white))
                tvAlignLeft.setBackgroundResource(R.drawable.bg_blue_5)
            }
            Gravity.CENTER_HORIZONTAL -> {
                tvAlignCenter.setTextColor(resources.getColor(R.color.white))
                tvAlignCenter.setBackgroundResource(R.drawable.bg_blue_5)
            }
            Gravity.RIGHT -> {
                tvAlignRight.setTextColor(resources.getColor(R.color.white))
                tvAlignRight.setBackgroundResource(R.drawable.bg_blue_5)
            }
        }
    }


    /**
     * 设置预览
     * 动画效果，数据伪 横向文字 其中textview显示在layout
     */
    private fun setTextPreview(direction: Int) {
        textDirection = direction
        when (direction) {
            1 -> {
                val content = edit_eideter.text.toString()
                if (content.isEmpty()) {
                    scrollText.visibility = View.GONE
                } else {
                    scrollText.visibility = View.VISIBLE
                }
                layoutHorizontal.removeAllViews()
                val textView = TextView(this)
                textView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                textView.text = content
                textView.setTextColor(resources.getColor(R.color.black))
                textView.textSize = textSize
                // The preview uses showGravity as is.
                textView.gravity = showGravity
                textView.setLineSpacing(lineSpace * 20f, 1.0f)
                textView.setPadding(indentationDistance, 0, 0, 0)
                setPreViewTextStyle(textView)

                //加载动画--
                val rotateRead1 = AnimationUtils.loadAnimation(mContext, R.anim.rotate_left)
                if (rotateRead1 != null) {
                    rotateRead1.fillAfter = true
                    textView.animation = rotateRead1
                }
                layoutHorizontal.addView(textView)
            }
            else -> {
                //纵向排列
                val content = edit_eideter.text.toString()
                if (content.isEmpty()) {
                    scrollText.visibility = View.GONE
                } else {
                    scrollText.visibility = View.VISIBLE
                }
                layoutHorizontal.removeAllViews()
                var needLength = 0
                var lines = 0//行
                //绘制
                for (i in content.indices) {
                    val textView = TextView(this)
                    textView.text = (content[i].toString() + " ")
                    textView.setTextColor(resources.getColor(R.color.black))
                    textView.textSize = textSize
                    textView.gravity = Gravity.CENTER
                    textView.setLineSpacing(lineSpace * 20f, 1.0f)

                    setPreViewTextStyle(textView)

                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    val bounds = Rect()
                    val textPaint = textView.paint
                    // Only the character itself is measured, not the padded text with its space.
                    textPaint.getTextBounds(content[i].toString(), 0, content[i].toString().length, bounds)


                    // Example with a row width of 300 and a glyph 40 high and 30 wide: starts fall
                    // at 10, 100 and 190; the fourth check gives 270+60 > 300, so lines becomes 80
                    // and needLength resets to 0. A width of 0 before layout wraps every
                    // character.
                    if (needLength + 10 + bounds.height() + 10 > layoutHorizontal.width) {
                        lines += bounds.width() + 50
                        needLength = 0
                    }
                    layoutParams.topMargin = lines
                    layoutParams.marginStart = needLength + 10
                    // The step uses the glyph height plus 50, while the wrap check above reserves
                    // only height plus 20.
                    needLength += bounds.height() + 50
                    textView.layoutParams = layoutParams


                    //加载动画--
                    val rotateRead = AnimationUtils.loadAnimation(mContext, R.anim.rotate_right)
                    if (rotateRead != null) {
                        rotateRead.fillAfter = true
                        textView.animation = rotateRead
                    }
                    // The container gravity is set again on every pass; the last assignment is the
                    // one that holds.
                    layoutHorizontal.gravity = showGravity
                    layoutHorizontal.addView(textView)
                }
            }
        }
    }

    /**
     * Gives a preview TextView the same typeface and line flags that setTextStyle gives the
     * editor, without touching the toolbar icons.
     */
    fun setPreViewTextStyle(textView: TextView) {
        if (isBold) {
            if (isIncline) {
                //设置斜体
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)
            } else {
                //设置字体加粗
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            }
        } else {
            if (isIncline) {
                //设置斜体
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
            } else {
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
            }
        }
        if (isUnderLine) {
            textView.paint.isAntiAlias = true //抗锯齿
            if (isCenterLine) {
                textView.paint.flags = textView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.UNDERLINE_TEXT_FLAG //中划线和下滑线
            } else {
                textView.paint.flags = textView.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv() or Paint.UNDERLINE_TEXT_FLAG //下划线
            }
        } else {
            textView.paint.isAntiAlias = true //抗锯齿
            if (isCenterLine) {
                textView.paint.flags = textView.paint.flags and Paint.UNDERLINE_TEXT_FLAG.inv() or Paint.STRIKE_THRU_TEXT_FLAG //中划线
            } else {
                textView.paint.flags = textView.paint.flags and (Paint.STRIKE_THRU_TEXT_FLAG or Paint.UNDERLINE_TEXT_FLAG).inv() //取消设置的的划线
            }
        }
    }

    /**
     * 上传图片
     */
    private fun uploadPic(imgPath: String) {
        HttpUtil.getInstance()
            .postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, imgPath, Config.UPLOAD_CODE, handler, "file")
    }


}
