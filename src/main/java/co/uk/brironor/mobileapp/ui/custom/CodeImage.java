/*
 * An image view that draws a string as a QR code or an EAN-13 barcode, sized from the view's
 * measured dimensions. The bitmap is built lazily in onLayout, once measurements exist, and is
 * then cached. setCode stores the new string, clears the cache and requests layout, so the next
 * layout pass draws the new code. The encoding type is read once, in the constructor, from a
 * styled attribute.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.zxing.QRCodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class CodeImage extends AppCompatImageView {

    /**
     * Cached rendering. Null means the next layout pass must generate it again.
     */
    private Bitmap bitmap;

    private String code;
    private String type;

    public CodeImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The codeImageType attribute is the type; null or "QR" draws a QR code, and any
        // other value draws EAN-13.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CodeImage);
        type = a.getString(R.styleable.CodeImage_codeImageType);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only generate the QR code on the first layout to avoid constantly re-generating
        if (bitmap == null) {
            if (type == null || type.equalsIgnoreCase("QR")) {
                bitmap = generateQRBitmap();
            } else {
                bitmap = generateBarcodeBitmap();
            }

            // A failed encode leaves bitmap null, so the next layout pass tries again.
            if (bitmap != null) {
                // Clears any drawable supplied from resources before the generated bitmap is
                // shown.
                setImageResource(0);
                setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap generateQRBitmap() {
        // Uses the shorter side so the square code fits. For example, a 300x200 measured view
        // gives a length of 200.
        int length = Math.min(getMeasuredHeight(), getMeasuredWidth());
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(code, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), length);

        try {
            return qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            Log.e("QRCodeImage", "Failed to encode QR code : " + e.getMessage(), e);
        }

        return null;
    }

    private Bitmap generateBarcodeBitmap() {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;

        try {
            // Any exception from the encoder is logged and turned into a null result.
            result = writer.encode(code, BarcodeFormat.EAN_13, getMeasuredWidth(), getMeasuredHeight(), null);
        } catch (Exception e) {
            Logger.e("CodeImage", "Error Generating Barcode", e);
            return null;
        }

        // The bitmap takes its size from the matrix rather than from the view, since the two can
        // differ.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so (x, y) sits at y*w + x. For example, x=3 and y=2 in
            // a 10-wide matrix is index 23.
            int offset = y * w;

            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap barcode = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // A stride of w matches the row-by-row layout of the pixels array.
        barcode.setPixels(pixels, 0, w,0,0, w, h);
        return barcode;
    }

    /**
     * Clearing the cache and requesting layout makes onLayout build the image again for the new
     * code.
     */
    public void setCode(String code) {
        this.code = code;
        bitmap = null;
        invalidate();
        requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
