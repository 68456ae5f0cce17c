package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the crop screen of the maker's crop library com.prisario.crop (see Crop): crops the
 * request's picture off the main thread and finishes with the output uri (RESULT_OK), or without it
 * (RESULT_CANCELED) when the picture cannot be read or written.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        new Thread(() -> {
            Intent result = new Intent();
            boolean cropped = crop(request);
            if (cropped) {
                result.putExtra(Crop.EXTRA_OUTPUT_URI, request.<Uri>getParcelableExtra(Crop.EXTRA_OUTPUT_URI));
            }
            runOnUiThread(() -> {
                setResult(cropped ? RESULT_OK : RESULT_CANCELED, result);
                finish();
            });
        }).start();
    }

    private boolean crop(Intent request) {
        Uri input = request.getParcelableExtra(Crop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(Crop.EXTRA_OUTPUT_URI);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int maxBitmapSize = request.getIntExtra(Crop.EXTRA_MAX_BITMAP_SIZE, 0);
            options.inSampleSize = 1;
            while (maxBitmapSize > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxBitmapSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap picture;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                picture = BitmapFactory.decodeStream(in, null, options);
            }
            if (picture == null) {
                return false;
            }
            int width = picture.getWidth();
            int height = picture.getHeight();
            int aspectX = request.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
            int aspectY = request.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = (int) Math.max(1, (long) height * aspectX / aspectY);
                } else {
                    height = (int) Math.max(1, (long) width * aspectY / aspectX);
                }
            }
            Bitmap result = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                    (picture.getHeight() - height) / 2, width, height);
            float scale = 1f;
            int maxWidth = request.getIntExtra(Crop.EXTRA_MAX_WIDTH, 0);
            int maxHeight = request.getIntExtra(Crop.EXTRA_MAX_HEIGHT, 0);
            if (maxWidth > 0 && maxHeight > 0) {
                scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
            }
            if (scale < 1f) {
                result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
