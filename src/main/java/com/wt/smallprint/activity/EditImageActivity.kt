/*
 * Lets the user retouch one image, given by path, and then crop or print it. Glide loads the image
 * at half size into new_bitmap. Rotate, mirror and crop replace new_bitmap with new copies. The
 * colour sliders only set a ColorMatrix filter on imageResult, and the pixel filters and the
 * black-white toggle only display a derived bitmap. srcWidth and srcHeight must follow
 * new_bitmap's size, because updatePicture reads its pixels with them. Each tool button first
 * calls closeEdit, which lazily adds the drawing overlay and a transparent touch-absorbing view to
 * parentLayout, hides every panel and sets drawing mode.
 */
package com.wt.smallprint.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jarlen.photoedit.filters.NativeFilter

import com.bagua.forum.ui.listener.ItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.jyss.ProActivity
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.adapter.ImageFilterAdapter
import com.wt.smallprint.info.MessageInfo
import com.wt.smallprint.utils.ImageUtils
import com.wt.smallprint.widget.TuyaView
import com.wt.smallprint.widget.crop.ImageClipperActivity
import com.wt.weiutils.utils.BitmapUtil

import kotlinx.android.synthetic.main.activity_image_edit.*

import java.util.ArrayList

/**
 * 修图编辑界面
 */
class EditImageActivity: ProActivity() {

    /**
     * Working bitmap that rotate, mirror and crop replace. The filter list and the black-white
     * toggle read it but never write to it, so showing it again removes their effect.
     */
    var new_bitmap: Bitmap? = null      //编辑的图片
    /**
     * Offset that setImageColor adds to each of the red, green and blue channels, set from the
     * brightness slider as progress minus 40.
     */
    var brightness = 0f   //亮度
    var contrast = 1f     //对比度
    var saturation = 1f   //饱和度
    /**
     * Count of rotate clicks; each click turns the current bitmap a further 90 degrees in
     * toImageRotate.
     */
    var type = 0          //旋转类型
    var horizontalType = false   //水平镜像
    var verticalType = false     //垂直镜像
    /**
     * Whether imageResult currently shows the black-white copy; updatePicture clears it because a
     * filtered image replaces that copy.
     */
    var showBlack = false        //是否显示黑白
    /**
     * Created lazily by closeEdit, so every tuyaView!! call elsewhere depends on closeEdit having
     * run first.
     */
    var tuyaView:TuyaView? = null    //涂鸦 & 橡皮擦
    /**
     * True while drawing mode is on; closeEdit(1) toggles it and closeEdit with any other type
     * clears it.
     */
    var isShowTuya = false
    /**
     * Transparent view with an empty click listener. closeEdit adds it after tuyaView, so it sits
     * on top and takes touches while drawing mode is off.
     */
    var tranView:View? = null
    var resultUri: Uri? = null

    override fun setContentView(): Int {
        return R.layout.activity_image_edit
    }

    override fun initView() {
        hideToolbar()
        tvTitle.text = "图片美化"
    }

    override fun initData() {
        // The !! throws if the launching intent has no imagePath extra.
        imagePath = intent.getStringExtra("imagePath")!!

        // Glide delivers the bitmap asynchronously, so new_bitmap, srcWidth and srcHeight stay
        // unset until onResourceReady; a tool used before then fails at new_bitmap!!.
        Glide.with(this).asBitmap().load(imagePath).into(object : SimpleTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                val matrix = Matrix()
                // Halving both axes quarters the pixel count, e.g. 4000 x 3000 becomes 2000 x
                // 1500, which shrinks the pixel arrays that updatePicture builds.
                matrix.postScale(0.5f, 0.5f)
                new_bitmap = Bitmap.createBitmap(resource, 0, 0, resource.width, resource.height, matrix, true)

                imageResult.setImageBitmap(new_bitmap)
                srcWidth = new_bitmap!!.width
                srcHeight = new_bitmap!!.height
            }
        })

        //初始化滤镜滚动条
        val list = ArrayList<MessageInfo>()
        // One entry per title, paired by index with fliterType, and only the first entry starts
        // selected; e.g. index 1 carries code 1318 to updatePicture.
        for (i in fliterTitle.indices){
            val info = MessageInfo()
            if (i == 0)  info.select = true
            info.title = fliterTitle[i]
            info.status = fliterType[i]
            list.add(info)
        }

        rvFilter.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter = ImageFilterAdapter(this, list)
        rvFilter.adapter = adapter
        adapter!!.setListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                for (i in adapter!!.list.indices){
                    adapter!!.list[i].select = false
                }
                adapter!!.list[position].select = true
                adapter!!.notifyItemChanged(position, "select")
                // Stores the code that updatePicture's when dispatches on.
                filterType = adapter!!.list[position].status

                // Position 0 shows new_bitmap unfiltered, even though its code is 1314, the same
                // code as index 2.
                if (position == 0){
                    imageResult.setImageBitmap(new_bitmap)
                }else{
                    // The strength passed is 1f; for code 1315 it becomes a mosaic value of 30.
                    updatePicture(1f)
                }
            }

            override fun onLongClick(position: Int) {
            }
        })

    }

    override fun initListener() {
        back.setOnClickListener {
            finish()
        }

        ivPrint.setOnClickListener {
            // Printing goes no further unless Apps reports a connected printer.
            if (!Apps.isConnected()){

                showToast("请连接打印机")
                return@setOnClickListener
            }
            // Saves a capture of scrollView as a JPEG named by the current time in milliseconds.
            // It passes the path to PrintAct under compressPath, with imageType set to editImage.
            val print = BitmapUtil.saveImg(BitmapUtil.shotScrollView(scrollView,0),
                "${System.currentTimeMillis()}.jpg", this)
            val intent = Intent(this, PrintAct::class.java)
            intent.putExtra("imageType","editImage")
            intent.putExtra("compressPath", print)
            startActivity(intent)
        }

        ivClose.setOnClickListener {
            closeEdit(0)
        }

        tvImageRotate.setOnClickListener {//旋转
            closeEdit(0)
            tvImageRotate.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_rotate_select, 0, 0)
            ivClose.visibility = View.VISIBLE
            layoutRotate.visibility = View.VISIBLE
        }

        tvImageCrop.setOnClickListener {//裁切

            //保存截屏
            val cacheImage = BitmapUtil.saveCacheImg(BitmapUtil.shotScrollView(scrollView, scrollView.height),
                "${System.currentTimeMillis()}.jpg",this)

            //裁剪图片
            val intent = Intent(this, ImageClipperActivity::class.java)
            // Cropping starts from a cached capture of scrollView rather than from new_bitmap. The
            // result comes back to onActivityResult under REQUEST_IMAGE_CROP_CODE.
            intent.putExtra(ImageClipperActivity.IMAGE_URI, cacheImage)
            startActivityForResult(intent, ImageClipperActivity.REQUEST_IMAGE_CROP_CODE)

        }

        tvImageColor.setOnClickListener {//色彩调节
            closeEdit(0)
            tvImageColor.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_color_select, 0, 0)
            ivClose.visibility = View.VISIBLE
            layoutColor.visibility = View.VISIBLE
        }

        tvImageFilter.setOnClickListener {//滤镜
            closeEdit(0)
            tvImageFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_fliter_select, 0, 0)
            ivClose.visibility = View.VISIBLE
            rvFilter.visibility = View.VISIBLE
        }

        tvImageDecolorize.setOnClickListener {//去色

            closeEdit(0)
            // Switches between new_bitmap and a black-white copy from ImageUtils, so new_bitmap
            // itself stays in colour. closeEdit(0) runs first, so drawing mode ends.
            if (showBlack){
                imageResult.setImageBitmap(new_bitmap)
                tvImageDecolorize.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_decolorize_normal, 0, 0)
            }else{
                imageResult.setImageBitmap(ImageUtils.convertToBlackWhite(new_bitmap!!))
                tvImageDecolorize.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_decolorize_select, 0, 0)
            }

            showBlack = !showBlack

        }

        tvTextLineSpacing.setOnClickListener {//画笔、橡皮擦
            closeEdit(1)
            tuyaView!!.visibility = View.VISIBLE
            // closeEdit(1) has just turned drawing mode on or off; the brush panel shows only when on.
            tuyaView!!.canTouch = isShowTuya
            if (isShowTuya) {
                ivClose.visibility = View.VISIBLE
                llRubber.visibility = View.VISIBLE
            }
        }

        tvRotate.setOnClickListener {//旋转

            // Rotations add up because each one turns the current new_bitmap. A 2000 x 1500 bitmap
            // becomes 1500 x 2000 after one click and 2000 x 1500 again after two, so srcWidth and
            // srcHeight are refreshed afterwards.
            type += 1
            toImageRotate(new_bitmap!!, (type * 50 * 1.8).toFloat())
            imageResult.setImageBitmap(new_bitmap)
            srcWidth = new_bitmap!!.width
            srcHeight = new_bitmap!!.height
            // The overlay takes imageResult's current measured size, not the bitmap's size.
            setTuyaViewSize()
        }

        tvLeftRight.setOnClickListener {//左右互换
            // Mirroring keeps the width and height, so srcWidth and srcHeight need no update.
            // Showing new_bitmap here replaces any filtered or black-white image on screen.
            toHorizontalMirror(new_bitmap!!)
            imageResult.setImageBitmap(new_bitmap)
            horizontalType = !horizontalType
        }

        tvUpDown.setOnClickListener {//上下互换
            toVerticalMirror(new_bitmap!!)
            imageResult.setImageBitmap(new_bitmap)
            verticalType = !verticalType
        }

        seekBarLight.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                log("亮度 : ${progress - 40}")
                // Progress 40 is neutral; e.g. progress 60 adds 20 to each channel.
                brightness = (progress - 40).toFloat()
                setImageColor()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        seekBarContrast.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                log("对比度 : ${progress - 40}")
                // Progress 40 gives contrast 1. Above it the value jumps to about 1.69 (value 1
                // gives 216/128) and then rises by 1/128 per step, e.g. value 10 gives 225/128,
                // about 1.76. Below it, value -1 gives 44/128, about 0.34, and value -10 gives
                // 35/128, about 0.27.
                val value = progress - 40
                if (value > 0) {
                    contrast = ((value + 215) / 128.0).toFloat()
                } else if (value == 0) {
                    contrast = 1f
                } else {
                    contrast = ((value + 45) / 128.0).toFloat()
                }

                setImageColor()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        seekBarSaturation.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                log("饱和度 : ${progress - 40}")
                // Progress 40 leaves saturation at 1, and each step moves it by 0.01; e.g.
                // progress 90 gives 1.5 and progress 0 gives 0.6.
                saturation = (progress - 40).toFloat()/100 + 1
                setImageColor()

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        size1.setOnClickListener {
            // The four buttons set fixed brush widths of 5, 13, 21 and 30, and pass the index of
            // the button to highlight.
            setPaintSize(0, 5)
        }

        size2.setOnClickListener {
            setPaintSize(1, 13)
        }

        size3.setOnClickListener {
            setPaintSize(2, 21)
        }

        size4.setOnClickListener {
            setPaintSize(3, 30)
        }

        tvPre.setOnClickListener {
            // Undo and nextDo need tuyaView, so they depend on closeEdit having run before.
            tuyaView!!.undo()
        }

        tvNext.setOnClickListener {
            tuyaView!!.nextDo()
        }
    }


    /**
     * Sets the brush width on tuyaView and marks only the button at postion as selected. A postion
     * outside 0 to 3 leaves all four buttons unselected.
     */
    fun setPaintSize(postion:Int, size: Int){

        tuyaView!!.setPaintSize(size)
        size1.setImageResource(R.drawable.image_unselect)
        size2.setImageResource(R.drawable.image_unselect)
        size3.setImageResource(R.drawable.image_unselect)
        size4.setImageResource(R.drawable.image_unselect)

        when(postion){
            0 -> size1.setImageResource(R.drawable.image_selected)
            1 -> size2.setImageResource(R.drawable.image_selected)
            2 -> size3.setImageResource(R.drawable.image_selected)
            3 -> size4.setImageResource(R.drawable.image_selected)
        }

    }



    /**
     * 修改图片亮度,对比度,饱和度
     */
    private fun setImageColor(){

        log("亮度： $brightness   对比度： $contrast   饱和度： $saturation")

        //修改图片亮度(默认值0)
        val brightMatrix = ColorMatrix()

        // The fifth column adds brightness to red, green and blue, and leaves alpha unchanged.
        val brightLightMatrix = floatArrayOf(
                1f, 0f, 0f, 0f, brightness,
                0f, 1f, 0f, 0f, brightness,
                0f, 0f, 1f, 0f, brightness,
                0f, 0f, 0f, 1f, 0f)
        brightMatrix.set(brightLightMatrix)

        //修改图片对比度(默认值1)
        val contrastMatrix = ColorMatrix()
        // Scales red, green and blue by contrast around zero, not around mid-grey, so higher
        // contrast also brightens the image.
        val contrastLightMatrix = floatArrayOf(
                contrast, 0f, 0f, 0f, 0f,
                0f, contrast, 0f, 0f, 0f,
                0f, 0f, contrast, 0f, 0f,
                0f, 0f, 0f, 1f, 0f)
        contrastMatrix.set(contrastLightMatrix)

        //修改图片饱和度(默认值1)
        val saturationMatrix = ColorMatrix()
        saturationMatrix.setSaturation(saturation)

        val drawMatrix = ColorMatrix()
        // postConcat applies the matrices in the order they are added. Each channel c becomes (c +
        // brightness) * contrast before the saturation step; e.g. c 100, brightness 20 and
        // contrast 1.5 give 180.
        drawMatrix.postConcat(brightMatrix)
        drawMatrix.postConcat(contrastMatrix) //两个矩阵相乘，最终合成一个矩阵
        drawMatrix.postConcat(saturationMatrix)

        // The filter belongs to the view, not the bitmap, so it stays in force when filters,
        // rotation or the black-white toggle swap the bitmap.
        imageResult.colorFilter = ColorMatrixColorFilter(drawMatrix)

    }

    /**
     * 关闭编辑
     */
    private fun closeEdit(type: Int){

        // Both overlays take imageResult's current measured size and are refreshed to it on every
        // call. tranView is added after tuyaView, so it lies above it.
        if (tuyaView == null){
            tuyaView = TuyaView(this, imageResult.width, imageResult.height)
            val tuLayoutParams = RelativeLayout.LayoutParams(imageResult.width, imageResult.height)
            tuyaView!!.layoutParams = tuLayoutParams
            parentLayout.addView(tuyaView)
        }else{
            val tuLayoutParams = RelativeLayout.LayoutParams(imageResult.width, imageResult.height)
            tuyaView!!.layoutParams = tuLayoutParams
        }

        if (tranView == null){
            tranView = View(this)
            val tuLayoutParams = RelativeLayout.LayoutParams(imageResult.width, imageResult.height)
            tranView!!.setBackgroundColor(Color.parseColor("#00000000"))
            tranView!!.layoutParams = tuLayoutParams
            // The empty listener makes tranView clickable, so it consumes taps instead of letting
            // them through to tuyaView.
            tranView!!.setOnClickListener {
            }
            parentLayout.addView(tranView)
        }else{
            val tuLayoutParams = RelativeLayout.LayoutParams(imageResult.width, imageResult.height)
            tranView!!.layoutParams = tuLayoutParams
        }


        // Resets every tool icon and panel, so the caller can then open just its own panel.
        ivClose.visibility = View.GONE
        tvImageRotate.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_rotate_normal, 0, 0)
        tvImageColor.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_color_normal, 0, 0)
        tvImageFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_fliter_normal, 0, 0)
        tvTextLineSpacing.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_rubber_normal, 0, 0)
        layoutRotate.visibility = View.GONE
        layoutColor.visibility = View.GONE
        rvFilter.visibility = View.GONE
        llRubber.visibility = View.GONE

        // Type 1 toggles drawing mode. Turning it on fits parentLayout to the image, hides
        // tranView so touches reach tuyaView, and stops scrollView scrolling so strokes are not
        // read as scrolls. Turning it off reverses these steps.
        if (type == 1){

            if (!isShowTuya){
                setTuyaViewSize()
                val layout = parentLayout.layoutParams
                layout.width = imageResult.width
                layout.height = imageResult.height
                parentLayout.layoutParams = layout
                tranView?.visibility = View.GONE
                scrollView.scrollable = false
                tvTextLineSpacing.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_rubber_select, 0, 0)

            }else{
                tranView?.visibility = View.VISIBLE
                scrollView.scrollable = true
                tvTextLineSpacing.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pic_rubber_normal, 0, 0)
            }

            isShowTuya = !isShowTuya

        }else{
            // Any other type always leaves drawing mode.
            isShowTuya = false
            tranView?.visibility = View.VISIBLE
            scrollView.scrollable = true
        }

        setFliterImage()

    }

    /**
     * Copies imageResult's current width and height to tuyaView; it does nothing until closeEdit
     * has created the overlay.
     */
    fun setTuyaViewSize(){
        if (tuyaView != null ){
            val tuLayoutParams = tuyaView!!.layoutParams
            tuLayoutParams.width = imageResult.width
            tuLayoutParams.height = imageResult.height
            tuyaView!!.layoutParams = tuLayoutParams
        }
    }

    /**
     * 水平镜像
     */
    fun toHorizontalMirror(bmp: Bitmap) {
        // Scale -1 on x flips the image left to right, and createBitmap replaces new_bitmap with
        // the flipped copy of the same size.
        val srcWidth = bmp.width
        val srcHeight = bmp.height
        val matrix = Matrix()
        matrix.postScale(-1f, 1f)
        new_bitmap = Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, matrix, true)
    }

    /**
     * 垂直镜像
     */
    fun toVerticalMirror(bmp: Bitmap) {
        val srcWidth = bmp.width
        val srcHeight = bmp.height
        val matrix = Matrix()
        matrix.postScale(1f, -1f)
        new_bitmap = Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, matrix, true)
    }

    /**
     * 图片旋转90度
     * @param bmp
     * @param rotate
     */
    fun toImageRotate(bmp: Bitmap, rotate : Float) {
        log("旋转角度 ： 90")
        val width = bmp.width
        val height = bmp.height
        val matrix = Matrix()
        matrix.setRotate(90f)
        new_bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true)

        srcWidth = new_bitmap!!.width
        srcHeight = new_bitmap!!.height

    }

    /**
     * Applied to the cropped image in onActivityResult; while it is the identity, the result is an
     * unscaled, unrotated copy.
     */
    var matrix: Matrix = Matrix()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful crop is handled; data!! and the path extra's !! throw if the result
        // carries no clipped path.
        if (resultCode == Activity.RESULT_OK && requestCode == ImageClipperActivity.REQUEST_IMAGE_CROP_CODE) {

            imagePath = data!!.getStringExtra(ImageClipperActivity.CLIPPED_IMG_PATH_RESULT)!!

            tuyaView?.redo()

            Glide.with(this).asBitmap().load(imagePath).into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val iWidth = resource.width
                    val iHeight = resource.height
                    // The crop result becomes the new working bitmap, and srcWidth and srcHeight
                    // then follow its size.
                    new_bitmap = Bitmap.createBitmap(resource, 0, 0, iWidth, iHeight, matrix, false)
                    imageResult.setImageBitmap(new_bitmap)
                    resultImg = new_bitmap
                    srcWidth = new_bitmap!!.width
                    srcHeight = new_bitmap!!.height
                    setTuyaViewSize()
                    // Reapplies the black-white view when the toggle is on, so the display still
                    // matches showBlack.
                    if (showBlack) imageResult.setImageBitmap(ImageUtils.convertToBlackWhite(new_bitmap!!))
                }
            })

        }
    }

    /**
     * Draws v at its current size into a new ARGB_8888 bitmap. v must be laid out first, because
     * createBitmap rejects a zero width or height.
     */
    fun createViewBitmap(v: View):Bitmap {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)
        return bitmap
    }


    /**
     * 滤镜相关代码
     */
    var fliterTitle = arrayOf("原图","黑白", "灰度", "褐色", "怀旧")
    /**
     * Filter codes paired by index with fliterTitle; updatePicture's when selects the native
     * filter by these values.
     */
    var fliterType = arrayOf(1314, 1318, 1314, 1321, 1316)

    var resultImg: Bitmap? = null
    /**
     * Code of the last chosen filter, 1314 until the user picks one.
     */
    private var filterType = 1314
    var imagePath: String = ""

    private val nativeFilters = NativeFilter()

    private var srcWidth = 0  // 位图宽
    private var srcHeight = 0 // 位图高

    var adapter:ImageFilterAdapter? = null     //滤镜adapter

    /**
     * Reads new_bitmap's pixels into a row-major array with stride srcWidth, so srcWidth and
     * srcHeight must match new_bitmap or getPixels throws. The native filter for filterType
     * returns the array that becomes resultImg. Since new_bitmap is left untouched, choosing
     * another filter starts again from the unfiltered image.
     */
    private fun updatePicture(degree: Float) {

        var filteredPixels: IntArray? = null
        // E.g. 2000 x 1500 needs 3,000,000 ints, about 12 MB, before the filter's output array.
        val arrays = IntArray(srcWidth * srcHeight)

        new_bitmap!!.getPixels(arrays, 0, srcWidth, 0, 0, srcWidth, srcHeight)

        when (filterType) {

            1314 -> filteredPixels = nativeFilters.gray(arrays, srcWidth, srcHeight, degree)
            1315 -> filteredPixels = nativeFilters.mosatic(arrays, srcWidth, srcHeight, (degree * 30).toInt())
            1316 -> filteredPixels = nativeFilters.nostalgic(arrays, srcWidth, srcHeight, degree)
            1317 -> filteredPixels = nativeFilters.lomo(arrays, srcWidth, srcHeight, degree)
            1318 -> filteredPixels = nativeFilters.comics(arrays, srcWidth, srcHeight, degree)
            1321 -> filteredPixels = nativeFilters.brown(arrays, srcWidth, srcHeight, degree)
            1322 -> filteredPixels = nativeFilters.sketchPencil(arrays, srcWidth, srcHeight, degree)
        }

        // filteredPixels stays null for any code not listed above. Every code in fliterType is
        // covered.
        resultImg = Bitmap.createBitmap(filteredPixels!!, srcWidth, srcHeight, Bitmap.Config.ARGB_8888)

        imageResult.setImageBitmap(resultImg)
        // The filtered image has replaced any black-white copy, so the toggle state and its icon
        // are reset.
        showBlack = false
        tvImageDecolorize.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_decolorize_normal, 0, 0)
    }

    private fun setFliterImage(){
    }

    override fun handler(msg: Message) {
    }

}
