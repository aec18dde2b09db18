/*
 * Prepares bitmaps for output: it trims white borders, rotates or edge-crops images, reduces them
 * to gray levels or pure black and white, and saves them as JPEG to the shared Pictures
 * collection. Every function sits in the companion object and keeps no state between calls. Each
 * transform takes a Bitmap and returns a bitmap. The four colour conversions share one
 * gamma-weighted luminance formula and differ only in threshold and in whether they recycle the
 * bitmap passed in. Callers of the recycling ones must not touch their input afterwards.
 */
package com.wt.smallprint.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.wt.weiutils.HHLog

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

import kotlin.math.pow

class ImageUtils {
    companion object {

        /**
         * Writes the bitmap as a quality-100 JPEG named QR_ plus the current epoch milliseconds.
         * From Android 10 it goes through MediaStore into Pictures. On earlier versions it opens a
         * file in the public Pictures directory directly, and that open can throw
         * FileNotFoundException.
         */
        @Throws(FileNotFoundException::class)
        fun saveBitmapInStorage(bitmap: Bitmap,context: Context){
            //设置保存参数到ContentValues中
            val contentValues = ContentValues()
            //设置文件名
            val fileName = "QR_" + System.currentTimeMillis() + ".jpg"
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME,fileName)

            var outputStream : OutputStream? = null


            // On Android 10 and later the row is inserted first and then opened for writing. If
            // the inserted Uri is null, outputStream stays null and the function returns without
            // writing or signalling anything.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                val resolver : ContentResolver? = context.contentResolver
                if (resolver != null) {
                    contentValues.also {
                        it.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpg")
                        //保存到公共的Pictures目录
                        it.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                    val imageUrl = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues)
                    outputStream = imageUrl?.let{ resolver.openOutputStream(it) }
                }
            }else{
                //低于安卓10.0这里使用了传统的保存方式
                val imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val image = File(imagePath,fileName)
                outputStream = FileOutputStream(image)
            }

            // use closes the stream once compress returns, on both paths. A null stream skips the
            // block entirely.
            outputStream?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,it)
            }
        }

        /**
         * Crops away border rows and columns whose pixels all equal Color.WHITE exactly, so
         * near-white or transparent pixels count as content. Four scans (top rows, left columns,
         * right columns, bottom rows) each stop at the first non-white pixel. With isMargin equal
         * to 1, 13 white columns are kept on the left and on the right when at least 13 were
         * found. Example: a 100x50 image with content in x 20..79 and y 10..39 gives top 10,
         * bottom 10, left and right 20 each reduced to 7, so the result is 86x30.
         */
        fun deleteNoUseWhiteSpace(originBitmap : Bitmap,isMargin:Int):Bitmap{
            var top = 0
            var bottom = 0
            var left = 0
            var right = 0
            var flagTop = false
            var flagLeft = false
            var flagRight = false
            var flagBottom = false

            // The break out of w on the first non-white pixel leaves top equal to the number of
            // all-white rows above it. The other three scans count the same way from their own
            // edge.
            w@ for (j in 0 until originBitmap.height) {
                k@ for (i in 0 until originBitmap.width) {
                    if (originBitmap.getPixel(i, j) != Color.WHITE) {
                        flagTop = true
                        break@w
                    }
                }
                if (!flagTop) {
                    top++
                } else
                    break@w
            }
            w@ for (i in 0 until originBitmap.width) {
                k@ for (j in 0 until originBitmap.height) {
                    if (originBitmap.getPixel(i, j) != Color.WHITE) {
                        flagLeft = true
                        break@w
                    }
                }
                if (!flagLeft) {
                    left++
                } else
                    break@w
            }
            HHLog.e("Log","left:"+left)
            // The 13-pixel margin is given back only when the blank run is at least that long, so
            // left never goes negative; right is handled the same way below.
            if(isMargin==1){
                if(left>=13){
                    left = left-13
                }
            }
            HHLog.e("Log","left:"+left)
            w@ for (i in (0..originBitmap.width-1).reversed()) {
                k@ for (j in 0 until originBitmap.height) {
                    if (originBitmap.getPixel(i, j) != Color.WHITE) {
                        flagRight = true
                        break@w
                    }
                }
                if (!flagRight) {
                    right++
                } else
                    break@w
            }
            HHLog.e("Log","right:"+right)
            if(isMargin==1){
                if(right>=13){
                    right = right-13
                }
            }
            HHLog.e("Log","right:"+right)
            w@ for (j in (0..originBitmap.height-1).reversed()) {
                k@ for (i in 0 until originBitmap.width) {
                    if (originBitmap.getPixel(i, j) != Color.WHITE) {
                        flagBottom = true
                        break@w
                    }
                }
                if (!flagBottom) {
                    bottom++
                } else
                    break@w
            }

            HHLog.e("Log","top:"+top+"bottom:"+bottom+"left:"+left+"right:"+right +"width: "+ originBitmap.width +"height: "+originBitmap.height)
            var cropHeight = originBitmap.height-bottom-top
            var cropWidth = originBitmap.width-left-right
            HHLog.e("Log","cropHeight:"+cropHeight+"cropWidth:"+cropWidth)

            // For a fully white image the left and right counts each span the whole width, so the
            // width comes out non-positive. In that case the full width is kept, starting at
            // column 0.
            if(cropWidth<=0){
                cropWidth = originBitmap.width
                left = 0
            }
            // In the same all-white case the height falls back to a 10-row strip starting at row
            // 0.
            if(cropHeight<=0){
                cropHeight = 10
                top = 0
            }

            // Copies the crop rectangle row by row with getPixel into a row-major array, using
            // interval as the running index, then builds a new ARGB_8888 bitmap from it.
            var interval = 0
            var pixs = IntArray(cropWidth*cropHeight)
            for(i in top until top+cropHeight){
                for(j in left until left+cropWidth){
                    pixs[interval++]=originBitmap.getPixel(j,i)
                }
            }
            HHLog.e("Log","top:"+top+"bottom:"+bottom+"left:"+left+"right:"+right+"cropWidth: "+ cropWidth +"cropHeight: "+cropHeight)
            return Bitmap.createBitmap(pixs, cropWidth, cropHeight,Bitmap.Config.ARGB_8888)
        }

        /**
         * Rotates the source 90 degrees counterclockwise and trims the rotated image. Example: a
         * 100x200 source rotates to 200x100 and comes back 170x95. The rotated bitmap must be
         * wider than 30 and taller than 5, or createBitmap throws.
         */
        fun convertshedul(source : Bitmap, reqWidth: Int, reqHeight: Int) : Bitmap {
            val width = source.width
            val height = source.height
            val output = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val matrix = Matrix().apply {
                postRotate(-90f)
            }
            // createBitmap with the rotation matrix swaps the dimensions, so baseBitmap is height
            // wide and width tall. Passing true filters the resampling.
            var baseBitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)

            val baseWidth = baseBitmap.width
            val baseHeight = baseBitmap.height

            canvas.drawBitmap(baseBitmap, Rect(0, 0, baseWidth, baseHeight), Rect(0, 0, height, width), null)
            // Offsets are in rotated coordinates. Starting at x 20 with width-30 drops 20 columns
            // on the left and 10 on the right. Starting at y 5 with height-5 drops 5 rows at the
            // top and none at the bottom.
            return Bitmap.createBitmap(baseBitmap, 20, 5, baseBitmap.width-30,baseBitmap.height-5)
        }
        /**
         * Keeps the top-left (width-6)x(height-6) region of the source, so pixels are lost only
         * from the right and bottom edges. A 100x50 source becomes 94x44. Both dimensions must
         * exceed 6, or createBitmap throws.
         */
        fun removeMarginShedul(source : Bitmap, reqWidth: Int, reqHeight: Int):Bitmap {
            val width = source.width
            val height = source.height
            val output = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            var baseBitmap = Bitmap.createBitmap(source, 0, 0, source.width-6, source.height-6)

            val baseWidth = baseBitmap.width
            val baseHeight = baseBitmap.height

          canvas.drawBitmap(baseBitmap, Rect(3, 3, baseBitmap.width - 3, baseBitmap.height - 3), Rect(0, 0, baseWidth, baseHeight), null)

            return Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.width, baseBitmap.height)
        }
        /**
         * Rotates the source 90 degrees counterclockwise with no trimming, so a 100x200 source
         * returns as 200x100.
         */
        fun convert(source : Bitmap, reqWidth: Int, reqHeight: Int) : Bitmap {
            val width = source.width
            val height = source.height
            val output = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val matrix = Matrix().apply {
                postRotate(-90f)
            }
            var baseBitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true)

            val baseWidth = baseBitmap.width
            val baseHeight = baseBitmap.height

            canvas.drawBitmap(baseBitmap, Rect(0, 0, baseWidth, baseHeight), Rect(0, 0, height, width), null)
            return Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.width, baseBitmap.height)
        }
        // 参数就是要转化的位图
        fun convertSchedulToBlackWhite(bmp: Bitmap): Bitmap {
            val ditherMatrix = arrayOf(
                    intArrayOf(0x38, 0xA8.toInt(), 0x68, 0x28), intArrayOf(
                    0x78,
                    0xC8.toInt(), 0xF8.toInt(), 0xB8.toInt()
            ), intArrayOf(0x98.toInt(), 0xD8.toInt(), 0xE8.toInt(), 0x88.toInt()), intArrayOf(
                    0x08,
                    0x48, 0x58, 0x18
            )
            )

            // Transform the Color image to GrayScale image
            val width = bmp.width
            val height = bmp.height
            val pixels = IntArray(width * height)

            // The input color
            var inR: Int
            var inG: Int
            var inB: Int

            var aColor: Int

            // Reads all pixels in one row-major batch, where index = width*i + j. This variant
            // leaves the input bitmap usable afterwards.
            bmp.getPixels(pixels, 0, width, 0, 0, width, height)
            for (i in 0 until height) {
                for (j in 0 until width) {
                    val index = width * i + j
                    aColor = pixels[index]

                    // Luminance is (0.2973·R^2.2 + 0.6274·G^2.2 + 0.0753·B^2.2)^(1/2.2). The
                    // weights sum to 1, so a pixel with equal channels gives back about that
                    // channel value. Pure red gives about 146 and pure green about 206. Both fall
                    // below the 230 cut and turn black, so only very light pixels stay white.
                    val gamma = 2.2
                    val inverseGamma = 1 / gamma // 近似gamma校正的值
                    val rWeight = 0.2973 // 色彩量化系数

                    val gWeight = 0.6274
                    val bWeight = 0.0753


                    // Kotlin infix calls share one precedence and bind left to right, so this is
                    // (mask and aColor) shr n. That yields each channel as 0..255 and ignores the
                    // alpha byte.
                    inR = (0xFF0000 and aColor shr 16)
                    inG = (0xFF00 and aColor shr 8)
                    inB = (0xFF and aColor shr 0)

                    // Calculate the gray value

                    val v = (inR).toDouble().pow(gamma) * rWeight
                    val v3 = (inB).toDouble().pow(gamma) * bWeight
                    val v4 = (inG).toDouble().pow(gamma) * gWeight

                    val Value = ((v + v4 + v3)).pow(inverseGamma).toInt()

                    // 亮度高于230的为白色，否则为黑色
                    val gray = if (Value > 230) 255 else 0

                    // The gray value goes opaque into all three channels. Since it is only 0 or
                    // 255, the RGB_565 output stores both values exactly.
                    aColor = 0xFF000000.toInt() or (gray shl 16) or (gray shl 8) or gray
                    pixels[index] = aColor
                }
            }
            val output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            output.setPixels(pixels, 0, width, 0, 0, width, height)
            return output
        }
        // 参数就是要转化的位图
        fun convertImageToBlackWhite(bmp: Bitmap): Bitmap {

            // Transform the Color image to GrayScale image
            val width = bmp.width
            val height = bmp.height
            val pixels = IntArray(width * height)

            // The input color
            var inR: Int
            var inG: Int
            var inB: Int

            var aColor: Int

            // The pixels are copied before the input is recycled. Once the copy is done the
            // caller's bitmap is recycled and must not be drawn or read again.
            bmp.getPixels(pixels, 0, width, 0, 0, width, height)

            //  The following code is for convert color image to gray GrayScale
            bmp.recycle()
            // This variant keeps the luminance as a gray level in all three channels instead of
            // thresholding it to black or white.
            for (i in 0 until height) {
                for (j in 0 until width) {
                    val index = i * width + j

                    aColor = pixels[index]

                    val gamma = 2.2 // 近似gamma校正的值
                    val rWeight = 0.2973 // 色彩量化系数
                    val gWeight = 0.6274
                    val bWeight = 0.0753

                    // RGB分量值
                    inR = (0xFF0000 and aColor shr 16)
                    inG = (0xFF00 and aColor shr 8)
                    inB = (0xFF and aColor shr 0)


                    // Calculate the Gray value
                    val Value = (rWeight * (inR).toDouble().pow(gamma) + gWeight * (inG).toDouble().pow(gamma)
                            + bWeight * (inB).toDouble().pow(gamma)).pow(1 / gamma)

                    // Value.toInt() truncates the luminance. RGB_565 then keeps 5 bits for red and
                    // blue and 6 for green, so neighbouring gray levels can merge.
                    aColor = 0xFF000000.toInt() or (Value.toInt() shl (16)) or (Value.toInt() shl 8) or (Value.toInt() shl 0)

                    pixels[index] = aColor
                }
            }

            val reVal = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            //对新的Bitmap赋值
            reVal.setPixels(pixels, 0, width, 0, 0, width, height)
            return reVal
        }
        // 参数就是要转化的位图
        fun convertTextToBlackWhite(bmp: Bitmap): Bitmap {
            val ditherMatrix = arrayOf(
                    intArrayOf(0x38, 0xA8.toInt(), 0x68, 0x28), intArrayOf(
                    0x78,
                    0xC8.toInt(), 0xF8.toInt(), 0xB8.toInt()
            ), intArrayOf(0x98.toInt(), 0xD8.toInt(), 0xE8.toInt(), 0x88.toInt()), intArrayOf(
                    0x08,
                    0x48, 0x58, 0x18
            )
            )

            // Transform the Color image to GrayScale image
            val width = bmp.width
            val height = bmp.height
            val pixels = IntArray(width * height)

            // The input color
            var inR: Int
            var inG: Int
            var inB: Int

            var aColor: Int

            // Same recycle contract as the gray-level variant: the input is unusable once its
            // pixels have been copied.
            bmp.getPixels(pixels, 0, width, 0, 0, width, height)

            //  The following code is for convert color image to gray GrayScale
            bmp.recycle()
            for (i in 0 until height) {
                for (j in 0 until width) {
                    val index = i * width + j

                    aColor = pixels[index]

                    val gamma = 2.2 // 近似gamma校正的值
                    val rWeight = 0.2973 // 色彩量化系数
                    val gWeight = 0.6274
                    val bWeight = 0.0753

                    // RGB分量值
                    inR = (0xFF0000 and aColor shr 16)
                    inG = (0xFF00 and aColor shr 8)
                    inB = (0xFF and aColor shr 0)


                    // Calculate the Gray value
                    val Value = (rWeight * (inR).toDouble().pow(gamma) + gWeight * (inG).toDouble().pow(gamma)
                            + bWeight * (inB).toDouble().pow(gamma)).pow(1 / gamma)

                    // The cut here is 130, lower than the 230 used for the other black-and-white
                    // variant. Pure red at about 146 turns white here but black there, and a mid
                    // gray of 128 turns black.
                    val v = Value.toInt()
                    val newColor: Int
                    // 亮度高于130的为白色，否则为黑色
                    newColor = if (v > 130) {
                        0xFFFFFFFF.toInt()
                    } else {
                        0xFF000000.toInt()
                    }

                    pixels[index] = newColor
                }
            }

            val reVal = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            //对新的Bitmap赋值
            reVal.setPixels(pixels, 0, width, 0, 0, width, height)
            return reVal
        }
        // 参数就是要转化的位图
        fun convertToBlackWhite(bmp: Bitmap): Bitmap {
            // Transform the Color image to GrayScale image
            val width = bmp.width
            val height = bmp.height
            val pixels = IntArray(width * height)

            // The input color
            var inR: Int
            var inG: Int
            var inB: Int

            var aColor: Int

            // Produces the same gray-level result as the recycling variant above, but leaves the
            // input bitmap intact for the caller.
            bmp.getPixels(pixels, 0, width, 0, 0, width, height)

            //  The following code is for convert color image to gray GrayScale
            for (i in 0 until height) {
                for (j in 0 until width) {
                    val index = i * width + j

                    aColor = pixels[index]

                    val gamma = 2.2 // 近似gamma校正的值
                    val rWeight = 0.2973 // 色彩量化系数
                    val gWeight = 0.6274
                    val bWeight = 0.0753

                    // RGB分量值
                    inR = (0xFF0000 and aColor shr 16)
                    inG = (0xFF00 and aColor shr 8)
                    inB = (0xFF and aColor shr 0)


                    // Calculate the Gray value
                    val Value = (rWeight * (inR).toDouble().pow(gamma) + gWeight * (inG).toDouble().pow(gamma)
                            + bWeight * (inB).toDouble().pow(gamma)).pow(1 / gamma)

                    aColor = 0xFF000000.toInt() or (Value.toInt() shl (16)) or (Value.toInt() shl 8) or (Value.toInt() shl 0)

                    pixels[index] = aColor
                }
            }

            // RGB_565 has no alpha channel, so any transparency in the source is flattened to the
            // opaque gray computed above.
            val reVal = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            //对新的Bitmap赋值
            reVal.setPixels(pixels, 0, width, 0, 0, width, height)
            return reVal
        }
    }
}
