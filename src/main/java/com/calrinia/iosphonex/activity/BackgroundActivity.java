package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.database.DatabaseManager;
import com.calrinia.iosphonex.dialog.SaveWallpaperDialog;
import com.calrinia.iosphonex.service.ControlCenterService;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import jp.wasabeef.blurry.Blurry;

/**
 * Custom control center background (wallpaper type 2). The user picks an image; leaving with one
 * picked asks SaveWallpaperDialog. save() stores the image and a blurred copy as Base64 text in
 * DatabaseManager's wallpaper row and tells ControlCenterService to reload them.
 */
public class BackgroundActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 1;

    private ImageView ivBackground;
    private CheckBox cbBlur;
    private Bitmap bmBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        ivBackground = findViewById(R.id.iv_background);
        cbBlur = findViewById(R.id.cb_blur);
        // is_blur makes the panel show the blurred copy instead of the image.
        cbBlur.setChecked(AppPreferencesUtils.getInstance(this).getBoolean("is_blur", false));
        ivBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        pickImage();
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // Decoded no larger than the screen, so the image and its blurred copy fit in
                // the wallpaper row that the service reads back.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()), null, options);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (options.outWidth / options.inSampleSize > dm.widthPixels
                        || options.outHeight / options.inSampleSize > dm.heightPixels) {
                    options.inSampleSize *= 2;
                }
                bmBackground = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()), null, options);
                ivBackground.setImageBitmap(bmBackground);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a picked image is worth asking about; the dialog finishes the activity itself.
        if (bmBackground != null) {
            new SaveWallpaperDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    public void save() {
        // Blurry draws the blurred copy into a spare ImageView, whose bitmap is then stored.
        ImageView ivBlur = new ImageView(this);
        Blurry.with(this).radius(20).sampling(7).from(bmBackground).into(ivBlur);
        Bitmap bmBackgroundBlur = ((BitmapDrawable) ivBlur.getDrawable()).getBitmap();

        DatabaseManager databaseManager = DatabaseManager.getInstance(this);
        // The single wallpaper row is made by the first save; a stored image is never "".
        if ("".equals(databaseManager.getWallpaper())) {
            databaseManager.initWallpaper();
        }
        databaseManager.updateWallpaper(encodeToBase64(bmBackground));
        databaseManager.updateWallpaperBlur(encodeToBase64(bmBackgroundBlur));
        AppPreferencesUtils.getInstance(this).setBoolean("is_blur", cbBlur.isChecked());
        AppPreferencesUtils.getInstance(this).setInt("wallpaper_type", Constants.WALLPAPER.CUSTOM);

        Intent intent = new Intent(this, ControlCenterService.class);
        intent.setAction(Constants.INTENT_ACTION.UPDATE_WALLPAPER);
        startService(intent);
    }

    private static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Turns stored Base64 text back into a bitmap. "" (nothing stored) gives null.
     */
    public static Bitmap decodeFromBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
