/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView of the Android Image Cropper library,
 * which is not served here. Only what the app calls: the image is loaded from its Uri off the main
 * thread and shown, can be turned, and the crop box is the largest centred box of the ratio asked
 * (the whole image when none is set); getCroppedImage returns that box's pixels at the size asked.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    // longest side a loaded image is brought down to
    private static final int MAX_SIDE = 2048;

    private Bitmap mOriginal;
    private Bitmap mShown;
    private int mDegrees;
    private int mAspectX, mAspectY;
    private final Paint mPaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
    }

    public void setImageUriAsync(final Uri uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        mOriginal = bitmap;
                        show();
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.w("CropImageView", "cannot load " + uri, e);
            return null;
        }
    }

    public void rotateImage(int degrees) {
        mDegrees = (mDegrees + degrees) % 360;
        show();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectX = aspectRatioX;
        mAspectY = aspectRatioY;
        invalidate();
    }

    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (mShown == null) {
            return null;
        }
        Rect box = cropBox();
        Bitmap cropped = Bitmap.createBitmap(mShown, box.left, box.top, box.width(), box.height());
        return Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
    }

    // the original turned by the rotation so far
    private void show() {
        if (mOriginal == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mDegrees);
        mShown = Bitmap.createBitmap(mOriginal, 0, 0, mOriginal.getWidth(), mOriginal.getHeight(), matrix, true);
        setImageBitmap(mShown);
    }

    // largest centred box of the ratio, in the shown bitmap's pixels
    private Rect cropBox() {
        int w = mShown.getWidth();
        int h = mShown.getHeight();
        int boxW = w, boxH = h;
        if (mAspectX > 0 && mAspectY > 0) {
            if ((long) w * mAspectY > (long) h * mAspectX) {
                boxW = Math.max(1, h * mAspectX / mAspectY);
            } else {
                boxH = Math.max(1, w * mAspectY / mAspectX);
            }
        }
        int left = (w - boxW) / 2;
        int top = (h - boxH) / 2;
        return new Rect(left, top, left + boxW, top + boxH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShown == null) {
            return;
        }
        RectF box = new RectF(cropBox());
        getImageMatrix().mapRect(box);
        box.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(box, mPaint);
    }
}
