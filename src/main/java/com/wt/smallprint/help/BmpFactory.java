/*
 * Holds a bitmap decoded from a path or handed in, and writes a given bitmap to the path in
 * filePthAndName, either as full-quality JPEG through Bitmap.compress or as a BMP built byte by
 * byte. The path constructor sets both the picture and the target path, while the Bitmap
 * constructor leaves the path unset, so setFilePthAndName must come before either save. Both saves
 * log an IOException and return without rethrowing it.
 */
package com.wt.smallprint.help;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wt.weiutils.HHLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A page picture: read from a file, or saved to the file set by setFilePthAndName as JPEG or BMP. */
public class BmpFactory {

    private Bitmap bitMap;
    private String filePthAndName;

    /** Decodes the picture at path. */
    public BmpFactory(String path) {
        this.filePthAndName = path;
        // decodeFile gives null when the file can't be decoded, so getBitMap may then return null.
        this.bitMap = BitmapFactory.decodeFile(path);
    }

    public BmpFactory(Bitmap bitmap) {
        this.bitMap = bitmap;
    }

    public Bitmap getBitMap() {
        return bitMap;
    }

    public void setFilePthAndName(String filePthAndName) {
        this.filePthAndName = filePthAndName;
    }

    public String getFilePthAndName() {
        return filePthAndName;
    }

    public void saveJpeg(Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(filePthAndName)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            HHLog.e("BmpFactory", "save " + filePthAndName + ": " + e);
        }
    }

    /** Saves a 24-bit uncompressed BMP (rows bottom-up, each padded to 4 bytes). */
    public void saveBmp(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row of 3 bytes per pixel is rounded up to a multiple of 4: width 5 gives 15 bytes,
        // and (15 + 3) / 4 * 4 = 16.
        int rowSize = (width * 3 + 3) / 4 * 4;
        int imageSize = rowSize * height;
        // 54 bytes hold the 14-byte file header and then the 40-byte info header; fields not set
        // here stay zero.
        byte[] header = new byte[54];
        header[0] = 'B';
        header[1] = 'M';
        // This is the whole file size; offset 10 holds where the pixel data starts, right after
        // the headers.
        putInt(header, 2, 54 + imageSize);
        putInt(header, 10, 54);
        putInt(header, 14, 40);
        putInt(header, 18, width);
        // A positive height marks the rows as stored bottom-up, which the loop below follows.
        putInt(header, 22, height);
        // One colour plane and 24 bits per pixel, both 16-bit fields whose high bytes stay zero.
        header[26] = 1;
        header[28] = 24;
        putInt(header, 34, imageSize);
        int[] pixels = new int[width];
        byte[] row = new byte[rowSize];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(filePthAndName))) {
            out.write(header);
            // Rows go out from the bottom of the bitmap upward, and the reused row buffer's
            // padding bytes are never written, so they stay zero.
            for (int y = height - 1; y >= 0; y--) {
                bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    // The low byte of an ARGB int is blue, then green, then red, which is the B,
                    // G, R order a BMP stores; alpha is dropped.
                    row[x * 3] = (byte) pixels[x];
                    row[x * 3 + 1] = (byte) (pixels[x] >> 8);
                    row[x * 3 + 2] = (byte) (pixels[x] >> 16);
                }
                out.write(row);
            }
        } catch (IOException e) {
            HHLog.e("BmpFactory", "save " + filePthAndName + ": " + e);
        }
    }

    /**
     * Writes the value little-endian: 0x00012345 goes in as 45 23 01 00.
     */
    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }
}
