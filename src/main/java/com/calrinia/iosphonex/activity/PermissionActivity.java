package com.calrinia.iosphonex.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.util.Utils;

/**
 * Gates entry to MainActivity on two special accesses, overlay (state 1) and notification access
 * (state 2), and shows one explanation screen for whichever is still missing.
 */
public class PermissionActivity extends AppCompatActivity {
    /**
     * -1 matches no checkPermission() result, so the first check after launch always counts as a
     * change and builds the screen.
     */
    public int currentState = -1;

    ImageView ivHelp;
    TextView tvTitle;
    TextView tvOk;
    TextView tvMsg;
    TextView tvSkip;
    ImageView ivHelp1;
    public Handler handler;
    private AppOpsManager.OnOpChangedListener opChangedListener;
    RelativeLayout rlAll;
    ProgressBar pb;
    private final int DURATION_ANIMATION = 600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When nothing is missing, no layout is inflated and pb stays null, which is why onResume
        // tests pb before scheduling anything.
        if (checkPermission() == 0) {
            startHome();
            finish();
        } else {
            handler = new Handler();
            setContentView(R.layout.activity_permission);
            rlAll =  findViewById(R.id.activity_permission_rlAll);
            tvTitle = findViewById(R.id.activity_permission_tvTitle);
            ivHelp = findViewById(R.id.activity_permission_ivHelp);
            ivHelp1 = findViewById(R.id.activity_permission_ivHelp1);
            tvMsg = findViewById(R.id.activity_permission_tvMsg);
            tvOk = findViewById(R.id.activity_permission_tvOk);
            pb = findViewById(R.id.activity_permission_pb);
            tvSkip = findViewById(R.id.activity_permission_tvSkip);

            // The result of this runtime prompt does not feed checkPermission(). The screen
            // advances only on overlay and notification access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.MEDIA_CONTENT_CONTROL)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.MEDIA_CONTENT_CONTROL,
                            }
                            , 1253);
                }
            }

            // Skip is hidden in state 1 and shown in state 2, so only notification access can be
            // skipped.
            tvSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PermissionActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
            // Re-checks one second after every resume, which covers coming back from Settings. If
            // everything is granted, it leaves for MainActivity. onDestroy drops a pending check.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (checkPermission() == 0) {
                        startActivity(new Intent(PermissionActivity.this, MainActivity.class));
                        finish();
                    } else {
                        try {
                            pb.setVisibility(View.GONE);
                            // The screen is redrawn only when the state changed, so resuming in
                            // the same state does not replay the fade.
                            if (currentState != checkPermission()) {
                                currentState = checkPermission();
                                // At alpha 0 nothing is on screen yet, so it fades straight in.
                                // Otherwise it fades out, swaps the content at the end and fades
                                // in again, 1200 ms in total.
                                if (rlAll.getAlpha() == 0) {
                                    initUI();
                                    rlAll.animate()
                                            .setDuration(DURATION_ANIMATION)
                                            .alpha(1)
                                            .setListener(null)
                                            .start();
                                } else {
                                    rlAll.animate()
                                            .setDuration(DURATION_ANIMATION)
                                            .alpha(0)
                                            .setListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    initUI();
                                                    // The listener set on a ViewPropertyAnimator stays
                                                    // for later animations. Without setListener(null),
                                                    // this fade-in's end would call onAnimationEnd again
                                                    // and loop.
                                                    rlAll.animate()
                                                            .setDuration(DURATION_ANIMATION)
                                                            .alpha(1)
                                                            .setListener(null)
                                                            .start();
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            })
                                            .start();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("onResume", String.valueOf(e));
                        }


                    }
                }
            }, 1000);
        }
    }

    /**
     * Returns 0 when all is granted, 1 when overlay access is missing (API 23+), and 2 when
     * notification access is missing (API 21+). Overlay is checked first, so 2 is reported only
     * once overlay is granted.
     */
    public int checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Utils.isServicePermission(this)) {
            return 2;
        }
        return 0;
    }

    /**
     * Only states 1 and 2 change the views. 0 and -1 leave them as they are.
     */
    public void initUI() {
        switch (currentState) {
            case 1:
                tvSkip.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.permision_activity_draw_title));
                ivHelp.setImageResource(R.drawable.permission_draw);
                ivHelp1.setImageResource(R.drawable.permission_draw_1);
                tvMsg.setText(getString(R.string.permision_activity_draw_msg));
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent(Settings
                                    .ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            // Opens Settings only if some activity handles the action, but the
                            // watcher below is registered either way.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(intent, 1252);
                            }

                            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                            // Brings this activity back as soon as overlay access is granted,
                            // without waiting for the user to leave Settings. onResume then
                            // re-checks. One watcher at a time; onDestroy stops it.
                            if (opChangedListener != null) {
                                appOpsManager.stopWatchingMode(opChangedListener);
                            }
                            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getPackageName(), opChangedListener = new AppOpsManager.OnOpChangedListener() {
                                @Override
                                public void onOpChanged(String op, String packageName) {
                                    if (Settings.canDrawOverlays(PermissionActivity.this)){
                                        startActivity(new Intent(PermissionActivity.this, com.calrinia.iosphonex.activity.PermissionActivity.class));
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            case 2:
                tvSkip.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.permision_activity_notification_title));
                ivHelp.setImageResource(R.drawable.permission_notification);
                ivHelp1.setImageResource(R.drawable.dialog_permission_notification_step_1);
                tvMsg.setText(getString(R.string.permision_activity_notification_msg));
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                new CheckPermissionDiaLog(PermissionActivity.this).show();
                                startActivity(intent);
                            }
                            // The poll starts even when no Settings screen resolved; a pending
                            // one is dropped first, so a single poll runs. handler is null after
                            // onDestroy.
                            if (handler != null) {
                                handler.removeCallbacks(runnableCheckPermissionNotification);
                                handler.post(runnableCheckPermissionNotification);
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Polls every 500 ms until notification access is granted, then relaunches this activity so
     * onResume moves on. onDestroy clears any pending run.
     */
    public Runnable runnableCheckPermissionNotification = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            if (Utils.isServicePermission(PermissionActivity.this)) {
                startActivity(new Intent(PermissionActivity.this, PermissionActivity.class));
            } else {
                handler.postDelayed(runnableCheckPermissionNotification, 500);
            }
        }
    };

    /**
     * Marks the first splash as done and starts MainActivity in a new task from a worker thread.
     * Any exception from the launch is swallowed.
     */
    private void startHome() {
        AppPreferencesUtils.setFirstSplash(this, false);
        new Thread() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the pending resume check and notification poll. Nulling the handler makes
            // later clicks in state 2 skip posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (opChangedListener != null) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(opChangedListener);
        }
    }
}
