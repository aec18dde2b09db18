/*
 * Acts as the image-tools menu: initListener wires each tile or test button either to a direct
 * launch of an editing screen or to a PictureSelector gallery pick. Gallery picks use request code
 * 101 for a single image or 102 for two to three images. onActivityResult tells them apart by that
 * code and reads each pick's compressed path. A single path goes to EditImageActivity, and a list
 * of paths goes to JigsawModelActivity. The layout id and toolbar styling come from the
 * ProActivity overrides.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Message
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.valtavia.jyss.ProActivity
import com.wt.smallprint.R

class PicActivity : ProActivity() {
    /**
     * onActivityResult matches these request codes to decide whether a gallery result goes to the
     * single-image editor or the splicing screen.
     */
    private var CHOOSE_REQUEST_SINGLE = 101
    private var CHOOSE_REQUEST_MULTIPLE = 102
    override fun setContentView(): Int {
        return R.layout.activity_main
    }
    override fun initData() {
    }
    override fun initView() {
        getToolbar()!!.setBackgroundColor(Color.parseColor("#47C0FE"))
        getToolbarTitle()!!.text = "图片处理"
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.layoutEditText).setOnClickListener {
            var intent = Intent(this, EditTextPhotoActivity::class.java)
            startActivity(intent)
        }
        // This is a single pick with compression on, so each result carries a compressPath; the
        // aspect ratio and rotate settings belong to cropping, which is switched off here.
        findViewById<RelativeLayout>(R.id.layoutBeautify).setOnClickListener {
            PictureSelector.create(this)
                //参数很多，根据需要添加
                .openGallery(PictureMimeType.ofImage())
                .minSelectNum(1)
                .previewImage(true)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .enableCrop(false)//裁剪
                .compress(true)//压缩
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .forResult(CHOOSE_REQUEST_SINGLE)
        }
        // Asks the picker for at least two and at most three images, in multiple selection mode.
        findViewById<RelativeLayout>(R.id.layoutSplicing).setOnClickListener {
            PictureSelector.create(this)
                //参数很多，根据需要添加
                .openGallery(PictureMimeType.ofImage())
                .minSelectNum(2)
                .maxSelectNum(3)
                .previewImage(true)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(false)
                .enableCrop(false)//裁剪
                .compress(true)//压缩
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .forResult(CHOOSE_REQUEST_MULTIPLE)
        }

        findViewById<TextView>(R.id.tvTest).setOnClickListener {
            var intent = Intent(this, GraffitiActivity::class.java)
            startActivity(intent)
        }
        // File browsing opens only when checkPhotoPremission passes; otherwise read and write
        // external storage permissions are requested with code 333, and nothing is launched on
        // this tap.
        findViewById<TextView>(R.id.tvTest2).setOnClickListener {
            if (checkPhotoPremission()) {
                var intent = Intent(this, FileActivity::class.java)
                startActivity(intent)
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 333
                )
            }
        }
        findViewById<TextView>(R.id.tvTest3).setOnClickListener {
            var intent = Intent(this, EditMemoActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvTest4).setOnClickListener {
            var intent = Intent(this, EditTextActivity::class.java)
            startActivity(intent)
        }
    }

    override fun handler(msg: Message) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_REQUEST_SINGLE) {
                // Each selected item launches its own EditImageActivity with its compressed path
                // under "imagePath"; in single selection mode the list normally holds one entry.
                val selectList = PictureSelector.obtainMultipleResult(data)
                for (index in 0 until selectList.size) {
                    val localMedia = selectList.get(index)
                    val path = localMedia.compressPath
                    var intent = Intent(this, EditImageActivity::class.java)
                    intent.putExtra("imagePath", path)
                    startActivity(intent)
                }
            }
            if (requestCode == CHOOSE_REQUEST_MULTIPLE) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Paths are gathered in list order into an ArrayList, which putExtra stores as a
                // Serializable extra under "imagePaths" for JigsawModelActivity.
                var list = ArrayList<String>()
                for (index in 0 until selectList.size) {
                    val localMedia = selectList.get(index)
                    val path = localMedia.compressPath
                    list.add(path)
                }
                val intent = Intent(this, JigsawModelActivity::class.java)
                intent.putExtra("imagePaths", list)
                startActivity(intent)
            }
        }
    }
}
