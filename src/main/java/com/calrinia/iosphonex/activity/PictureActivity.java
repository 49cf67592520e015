package com.calrinia.iosphonex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.adapter.PagerScreenShotAdapter;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.datamodel.ScreenShotsPagerObj;
import com.calrinia.iosphonex.util.PreferenceUtils;
import com.calrinia.iosphonex.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import me.relex.circleindicator.CircleIndicator;

/**
 * Pages through every file in the screenshot folder. Delete and share act on the picture shown:
 * the launching intent's path, then the page selected.
 */
public class PictureActivity extends Activity {
    public static final String TAG = PictureActivity.class.getName();
    private ImageView ivStatusBar;
    private ImageView imgDelete;
    private ImageView ivShare;
    private ImageView imgBack;
    public TextView tvNameImage;
    private ViewPager vpScreenShots;
    private CircleIndicator ciScreenShots;
    public LinearLayout lnAdsView;

    public ArrayList<ScreenShotsPagerObj> arrSS;
    private PagerScreenShotAdapter pagerScreenShotAdapter;

    private String path = "";
    private int position;
    private String strComplete = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_picture);
        initViews();
        initAdapter();
        initEvent();
        getHeightStatusBar();

    }

    private void initViews() {
        imgDelete = findViewById(R.id.imgDeletePicture);
        ivShare = findViewById(R.id.iv_share);
        imgBack = findViewById(R.id.imgBackPicture);
        ivStatusBar = findViewById(R.id.iv_status_bar_picture);
        tvNameImage = findViewById(R.id.tvTitlePicture);
        vpScreenShots = findViewById(R.id.vp_screenshot);
        ciScreenShots = findViewById(R.id.ci_screenshot);
        lnAdsView = findViewById(R.id.ln_back_ads);
        // Both string extras may be null when absent. position falls back to -1.
        path = getIntent().getStringExtra(Constants.PICTURE);
        strComplete = getIntent().getStringExtra(Constants.SCREENSHOT_COMPLETE);
        position = getIntent().getIntExtra("Position", -1);

    }

    public void setFile() {
        try {
            File myDir = new File(Environment.getExternalStorageDirectory() + "/"
                    + Environment.DIRECTORY_PICTURES + "/Screenshots by Assistive Touch/");
            // Creates the folder if needed. listFiles() returns null when the folder can't be
            // listed, and the catch below covers that by leaving the list empty.
            myDir.mkdirs();
            // Placeholder title, e.g. "Image_4821.jpg". The first page scroll replaces it with the
            // real file name.
            tvNameImage.setText("Image_" + new Random().nextInt(10000) + ".jpg");

            File[] files = myDir.listFiles();
            // Listing order is whatever the file system returns, so pages are not sorted.
            for (File inFile : files) {
                arrSS.add(new ScreenShotsPagerObj(inFile.getPath(), inFile.getName()));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initAdapter() {
        // arrSS must exist before setFile() appends to it.
        arrSS = new ArrayList<>();
        // Set dữ liệu trang Screenshots
        setFile();

        // Init Adapter Screenshots
        pagerScreenShotAdapter = new PagerScreenShotAdapter(arrSS, this);
        vpScreenShots.setAdapter(pagerScreenShotAdapter);
        ciScreenShots.setViewPager(vpScreenShots);

        if (strComplete != null) {
            if (strComplete.equals("SCREENSHOT_COMPLETE")) {
                // Index size() is one past the end. ViewPager clamps it to the last page.
                vpScreenShots.setCurrentItem(arrSS.size());
            } else if (strComplete.equals("ScreenShotsAdapter")) {
                // Any other value, or a null extra, leaves the pager on page 0.
                vpScreenShots.setCurrentItem(position);
            }
        }

        vpScreenShots.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
                // page is the one at the left edge while scrolling, so the title follows the page
                // mostly in view.
                tvNameImage.setText(arrSS.get(page).getNameImage());
            }

            @Override
            public void onPageSelected(int page) {
                path = arrSS.get(page).getPathImage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onFinishActivitySearch(){

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //lấy chiều cao status bar gán chiều cao cho các lớp che thay vì cho cứng
    private void getHeightStatusBar() {
        final int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            // The cast requires ivStatusBar's parent to be a RelativeLayout. The translucent
            // status flag lets content draw under the status bar, and this view covers that strip.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivStatusBar.getLayoutParams();
            layoutParams.height = statusBarHeight;
            ivStatusBar.setLayoutParams(layoutParams);
        }
        ivStatusBar.setImageResource(R.color.white);
    }

    private void initEvent() {
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(PictureActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_delete_item_ss);
                dialog.setCanceledOnTouchOutside(true);
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                TextView tv = dialog.findViewById(R.id.tv_delete);
                // Padding values are raw pixels, not dp.
                tv.setPadding(13, 0, 5, 0);
                Button btnOke = dialog.findViewById(R.id.btn_oke_dialog_delete);
                btnOke.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(path);
                        if (file.exists())
                            file.delete();
                        // The "PATH" preference and the broadcast are sent whether or not the file
                        // existed or was deleted. POSITION is -1 when none was passed.
                        PreferenceUtils.save("PATH", "", PictureActivity.this);
                        Intent intent = new Intent();
                        intent.setAction("Update_Adapter");
                        intent.putExtra("POSITION", position);
                        sendBroadcast(intent);
                        finish();
                    }
                });
                Button btnCancel = dialog.findViewById(R.id.btn_cancel_dialog_delete);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("Update_Adapter_When_Backa"));
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. The "Tab"
                // extra selects the picture tab.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                main.putExtra("Tab", "Tab_picture");
                startActivity(main);
                finish();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File shareFile = new File(path);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // From Android 7.0 a file:// URI handed to another app throws, as for the
                // screenshot notification; the content URI is readable through the grant flag.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PictureActivity.this,
                        getPackageName() + ".my.package.name.provider", shareFile));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
