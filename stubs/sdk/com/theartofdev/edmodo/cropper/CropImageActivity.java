/*
 * Stand-in for the Android Image Cropper library's crop screen: lets the user pick an image from
 * the gallery, drag a rectangle over it and crop it; returns the cropped PNG's file Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropView = new CropView(this);
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(v -> finishWithCrop());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(crop);
        setContentView(root);
        // The library crops the source Uri given in its starting Intent and reads crop options
        // from it; this stub ignores that Intent and always asks the user to pick an image from
        // the gallery.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            cropView.setBitmap(bitmap);
        }
    }

    private void finishWithCrop() {
        Bitmap cropped = cropView.crop();
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The library puts a CropImage.ActivityResult parcelable under its result extra, read
            // back with CropImage.getActivityResult; this stub puts a bare file Uri there.
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            // This stub answers a failure with RESULT_CANCELED, while the library returns its own
            // error result code along with the exception.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Shows the image fitted in the view; a drag sets the crop rectangle, the whole image at first. */
    static class CropView extends View {
        private final Paint frame = new Paint();
        private Bitmap bitmap;
        private final RectF shown = new RectF();
        private final RectF selection = new RectF();
        private float downX, downY;

        CropView(Context context) {
            super(context);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
            frame.setColor(Color.YELLOW);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            selection.setEmpty();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null)
                return;
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            if (selection.isEmpty())
                selection.set(shown);
            canvas.drawBitmap(bitmap, null, shown, null);
            canvas.drawRect(selection, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else {
                selection.set(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                        Math.max(downX, event.getX()), Math.max(downY, event.getY()));
                if (!selection.intersect(shown))
                    selection.setEmpty();
                invalidate();
            }
            return true;
        }

        /** The selected part of the image in its own pixels, or null with no image. */
        Bitmap crop() {
            if (bitmap == null)
                return null;
            if (shown.isEmpty() || selection.isEmpty())
                return bitmap;
            float scale = bitmap.getWidth() / shown.width();
            int left = Math.max(0, Math.round((selection.left - shown.left) * scale));
            int top = Math.max(0, Math.round((selection.top - shown.top) * scale));
            int width = Math.min(bitmap.getWidth() - left, Math.max(1, Math.round(selection.width() * scale)));
            int height = Math.min(bitmap.getHeight() - top, Math.max(1, Math.round(selection.height() * scale)));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
