/*
 * Robolectric shadows that serve PdfRenderer and its Page from PDFBox. The renderer's constructor
 * parses the whole PDF into a PDDocument. openPage builds a real Page, whose shadow constructor
 * fetches that document from the renderer's shadow. Every page therefore shares the renderer's
 * document and reads its size and content from it. A renderer must be constructed before any page
 * is opened, and closing it closes the document the pages still point at.
 */
package com.wt.smallprint.host

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.image.BufferedImage
import java.io.FileInputStream

/**
 * Stand-in for Android's PdfRenderer (pdfium), which does not run under Robolectric: pdfbox reads
 * the document, tells its pages and their size in points, and draws a page scaled to fill the
 * bitmap, as PdfRenderer does with no clip and no transform. robolectric.properties names it.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    /**
     * Robolectric injects the renderer this shadow belongs to; openPage hands it to the Page
     * constructor so the page's shadow can reach this document.
     */
    @RealObject
    lateinit var real: PdfRenderer
    lateinit var document: PDDocument

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // The whole file is read into memory and parsed here, so a malformed PDF fails when the
        // renderer is built, not when a page is opened.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation
    fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    lateinit var document: PDDocument
    var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        // The renderer must have been created through ShadowPdfRenderer's constructor, or reading
        // its lateinit document throws.
        document = Shadow.extract<ShadowPdfRenderer>(renderer).document
        this.index = index
    }

    @Implementation
    fun getWidth(): Int = document.getPage(index).cropBox.width.toInt()

    @Implementation
    fun getHeight(): Int = document.getPage(index).cropBox.height.toInt()

    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val w = destination.width
        val h = destination.height
        val box = document.getPage(index).cropBox
        // Takes the larger axis ratio so the raster covers the bitmap on both axes; a 595 x 842
        // page into a 1190 x 842 bitmap gives scale about 2 and a 1190 x 1684 raster.
        val page = PDFRenderer(document).renderImage(index, maxOf(w / box.width, h / box.height), ImageType.ARGB)
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        // Drawing into exactly w x h stretches the raster, so the page's aspect ratio is lost when
        // the bitmap's differs.
        graphics.drawImage(page, 0, 0, w, h, null)
        graphics.dispose()
        // getRGB returns ARGB ints row by row with stride w, matching setPixels' stride; destClip,
        // transform and renderMode are not used.
        destination.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
    }

    @Implementation
    fun close() {
    }
}
