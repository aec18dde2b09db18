/*
 * Stand-in for the BGA QR code library's scanner view (cn.bingoogolapple.qrcode, not served). The
 * camera is a device that can't be had here: its frame is the picture file that the system
 * property "qrcode.frame" names at that moment, read again for each frame while the view is
 * spotting. The view shows that frame as its preview.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

public abstract class QRCodeView extends FrameLayout {

    /** The time between two frames while spotting. */
    static final long FRAME_MILLIS = 200;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!spotting || !cameraOpen) {
                return;
            }
            File file = frameFile();
            Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
            preview.setImageBitmap(bitmap);
            String result = bitmap == null ? null : decode(bitmap);
            if (result == null) {
                handler.postDelayed(this, FRAME_MILLIS);
                return;
            }
            // One result for each startSpot: recognition waits until it is started again.
            spotting = false;
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(result);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The text of the code in the frame, or null when it holds none. */
    protected abstract String decode(Bitmap frame);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private static File frameFile() {
        String name = System.getProperty("qrcode.frame");
        File file = name == null ? null : new File(name);
        return file != null && file.canRead() ? file : null;
    }

    /** Opens the camera: no readable frame file is a camera that won't open. */
    public void startCamera() {
        cameraOpen = frameFile() != null;
        if (!cameraOpen && delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        cameraOpen = false;
        preview.setImageDrawable(null);
    }

    public void startSpot() {
        spotting = true;
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    public void stopSpot() {
        spotting = false;
        handler.removeCallbacks(frame);
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
