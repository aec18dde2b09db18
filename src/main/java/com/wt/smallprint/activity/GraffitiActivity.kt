/*
 * Hosts a full-screen drawing canvas. onCreate builds a TuyaView sized to the display and adds it
 * to layoutParent. It then wires the buttons to the canvas for pen or rubber mode, undo, redo and
 * four stroke widths. myView is assigned in onCreate before any click can fire, which the non-null
 * assertions in the listeners rely on. Done turns the canvas bitmap into PNG bytes, returns them
 * to the caller as the result and finishes.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.wt.smallprint.R
import com.wt.smallprint.widget.TuyaView
import java.io.ByteArrayOutputStream

class GraffitiActivity : AppCompatActivity() {
    var paintWidth: Int = 10
    var myView: TuyaView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_graffiti)
        findViewById<ImageView>(R.id.ivCLose).setOnClickListener {
            finish()
        }
        // Toggles the stroke-size panel: the arrow turns 180 degrees while the panel is hidden and
        // back to 0 while it is shown.
        findViewById<ImageView>(R.id.ivHint).setOnClickListener {
            val llPaintSize = findViewById<LinearLayout>(R.id.llPaintSize)
            if (llPaintSize.visibility == View.VISIBLE) {
                findViewById<ImageView>(R.id.ivHint).rotation = 180f
                findViewById<LinearLayout>(R.id.llPaintSize).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.ivHint).rotation = 0f
                findViewById<LinearLayout>(R.id.llPaintSize).visibility = View.VISIBLE
            }
        }
        // The canvas gets the full display width and height in pixels, not the size of its parent
        // layout.
        val dm = resources.displayMetrics
        val intScreenWidth = dm.widthPixels
        val intScreenHeight = dm.heightPixels
        myView = TuyaView(this, intScreenWidth, intScreenHeight)
        findViewById<RelativeLayout>(R.id.layoutParent).addView(myView)
        // The pen and rubber buttons grey out the chosen button and reset the other to white, then
        // pass mode 1 for pen or 2 for rubber to the canvas.
        findViewById<TextView>(R.id.tvPain).setOnClickListener {
            findViewById<TextView>(R.id.tvRubber).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tvPain).setBackgroundColor(Color.parseColor("#dddddd"))
            myView!!.setMode(1)
        }
        findViewById<TextView>(R.id.tvRubber).setOnClickListener {
            findViewById<TextView>(R.id.tvPain).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tvRubber).setBackgroundColor(Color.parseColor("#dddddd"))
            myView!!.setMode(2)
        }
        findViewById<TextView>(R.id.tvPre).setOnClickListener {
            myView!!.undo()
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            myView!!.nextDo()
        }
        findViewById<TextView>(R.id.tvDone).setOnClickListener {
            // PNG is lossless, so the quality of 100 makes no difference to the output; the byte
            // array goes back under the "picture" key with RESULT_OK.
            val image = myView!!.bitmap
            val intent = Intent()
            val baos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val yuangtu = baos.toByteArray()
            intent.putExtra("picture", yuangtu)
            setResult(RESULT_OK, intent)
            finish()
        }
        // Widths grow with the button: size1 to size4 map to positions 0 to 3 and widths 5, 13, 21
        // and 30.
        findViewById<ImageView>(R.id.size1).setOnClickListener {
            setPaintSize(0, 5)
        }
        findViewById<ImageView>(R.id.size2).setOnClickListener {
            setPaintSize(1, 13)
        }
        findViewById<ImageView>(R.id.size3).setOnClickListener {
            setPaintSize(2, 21)
        }
        findViewById<ImageView>(R.id.size4).setOnClickListener {
            setPaintSize(3, 30)
        }
    }

    /**
     * Sends the width to the canvas, marks every size icon unselected, then marks only the one at
     * postion. For example, size3 calls setPaintSize(2, 21), giving width 21 with only size3
     * selected. A postion outside 0 to 3 leaves every icon unselected.
     */
    fun setPaintSize(postion: Int,size:Int) {
        myView!!.setPaintSize(size)
        findViewById<ImageView>(R.id.size1).setImageResource(R.drawable.image_unselect)
        findViewById<ImageView>(R.id.size2).setImageResource(R.drawable.image_unselect)
        findViewById<ImageView>(R.id.size3).setImageResource(R.drawable.image_unselect)
        findViewById<ImageView>(R.id.size4).setImageResource(R.drawable.image_unselect)
        when (postion) {
            0 -> {
                findViewById<ImageView>(R.id.size1).setImageResource(R.drawable.image_selected)
            }
            1 -> {
                findViewById<ImageView>(R.id.size2).setImageResource(R.drawable.image_selected)
            }
            2 -> {
                findViewById<ImageView>(R.id.size3).setImageResource(R.drawable.image_selected)
            }
            3 -> {
                findViewById<ImageView>(R.id.size4).setImageResource(R.drawable.image_selected)
            }
        }

    }
}
