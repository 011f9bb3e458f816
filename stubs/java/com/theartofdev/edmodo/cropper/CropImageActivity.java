// Stand-in for CropImageActivity of the Android-Image-Cropper library
// (com.theartofdev.edmodo.cropper), which no registry serves. Shows the centred square of the
// given image; "Crop" writes that square to a JPEG file in the cache folder and returns its file
// Uri (read with CropImage.getActivityResult). Back, or an image that cannot be read, returns
// RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity implements View.OnClickListener {

    private Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        try {
            croppedBitmap = cropCentredSquare(source);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (croppedBitmap == null) {
            Toast.makeText(this, "Cannot read the image", Toast.LENGTH_SHORT).show();
            // An unreadable image returns RESULT_CANCELED here, unlike the library, which returns
            // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(croppedBitmap);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(this);
        root.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Bitmap cropCentredSquare(Uri source) throws IOException {
        Bitmap bitmap;
        InputStream inputStream = getContentResolver().openInputStream(source);
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            inputStream.close();
        }
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Always crops the centred square. For example, a 400 by 300 image gives the 300 by 300
        // square starting at x 50, y 0. The library instead lets the user move and resize the crop
        // window.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    public void onClick(View v) {
        File croppedFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(croppedFile);
            try {
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            } finally {
                outputStream.close();
            }
            Intent data = new Intent();
            data.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(croppedFile));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
