package com.calrinia.iosphonex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.adapter.MainPagerAdapter;
import com.calrinia.iosphonex.util.AppUtils;
import com.calrinia.iosphonex.util.ScreenUtil;
import com.google.android.material.tabs.TabLayout;

/**
 * Fragment with a two-tab pager (video, picture) and a sliding indicator view sized to one tab.
 */
public class RecordFile extends Fragment {

    /**
     * Set to true whenever this fragment's view is created.
     */
    public static boolean isCheckMainActivity;
    private ImageView ivBackSettingsSizeActivity;
    private ImageView ivStatusBarAdd;
    private LinearLayout lnBanner;
    private MainPagerAdapter mainPagerAdapter;
    public View indicator;
    public int indicatorWidth;
    public TabLayout tlMainActivity;
    View mIndicator;
    private ViewPager vpMainActivity;

    private TextView tvControlPanelMainActivity;
    private RelativeLayout rlActionBar;
    private LinearLayout lnMainActivity;
    private Context mContext;
    private AppCompatActivity activity = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach so later steps have a Context before getActivity() is read.
        mContext = context;
    }

    public static RecordFile newInstance() {
        Bundle args = new Bundle();
        RecordFile fragment = new RecordFile();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_record_file, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host activity to be an AppCompatActivity.
        activity = (AppCompatActivity) getActivity();
        AppUtils.startService(mContext);
        initView(view);
        isCheckMainActivity = true;
        setUpViewPager();
        getHeightStatusBar();
        // This local shadows the field but finds the same view. popBackStack() does nothing if
        // this fragment was not added to the back stack.
        ImageView ivBackSettingsSizeActivity = view.findViewById(R.id.iv_back_settings_size_activity);
        ivBackSettingsSizeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    //lấy chiều cao status bar gán chiều cao cho các lớp che thay vì cho cứng
    public void getHeightStatusBar() {
        final int statusBarHeight = ScreenUtil.getStatusBarHeight(mContext);
        if (statusBarHeight > 0) {
            // The cast requires ivStatusBarAdd's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivStatusBarAdd.getLayoutParams();
            layoutParams.height = statusBarHeight;
            ivStatusBarAdd.setLayoutParams(layoutParams);
        }
        ivStatusBarAdd.setImageResource(R.color.white);
    }

    private void setUpViewPager() {
        // The child manager keeps the pages with this fragment, so a second visit shows them again.
        mainPagerAdapter = new MainPagerAdapter(getChildFragmentManager(), mContext);
        mainPagerAdapter.addFragment(VideoFragment.newInstance(), mContext.getResources().getString(R.string.video));
        mainPagerAdapter.addFragment(ScreenShotFragment.newInstance(), mContext.getResources().getString(R.string.picture));
        vpMainActivity.setAdapter(mainPagerAdapter);
        tlMainActivity.setupWithViewPager(vpMainActivity);
        // Posted so the tab strip has been measured. For example, 1080 px over 1 tab gives a 1080
        // px indicator, and over 2 tabs gives 540.
        tlMainActivity.post(new Runnable() {
            @Override
            public void run() {
                indicatorWidth = tlMainActivity.getWidth() / tlMainActivity.getTabCount();
                // The indicator's parent must be a FrameLayout.
                FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                indicatorParams.width = indicatorWidth;
                indicator.setLayoutParams(indicatorParams);
            }
        });
        vpMainActivity.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                // For example, page 0 scrolled halfway (positionOffset = 0.5) with 540 px tabs gives a margin
                // of 270. The margin is 0 until the posted width is set.
                params.leftMargin = (int) ((position + positionOffset) * indicatorWidth);
                indicator.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView(View view) {
        lnMainActivity = view.findViewById(R.id.ln_main_activity);
        ivStatusBarAdd = view.findViewById(R.id.iv_status_bar_add);
        rlActionBar = view.findViewById(R.id.rl_action_bar);
        ivBackSettingsSizeActivity = view.findViewById(R.id.iv_back_settings_size_activity);
        tvControlPanelMainActivity = view.findViewById(R.id.tv_control_panel_main_activity);
        indicator = view.findViewById(R.id.indicator);
        tlMainActivity = view.findViewById(R.id.tl_main_activity);
        vpMainActivity = view.findViewById(R.id.vp_main_activity);

    }

}
