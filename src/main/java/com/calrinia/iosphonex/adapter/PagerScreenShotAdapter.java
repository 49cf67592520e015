/*
 * Supplies one ViewPager page per screenshot. instantiateItem inflates the page, loads the image
 * by path with Glide, adds it to the container and returns the view itself as the page key. That
 * is why isViewFromObject compares identity and destroyItem removes the same object as a view.
 */
package com.calrinia.iosphonex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.datamodel.ScreenShotsPagerObj;

import java.util.ArrayList;

public class PagerScreenShotAdapter extends PagerAdapter {


    private ArrayList<ScreenShotsPagerObj> arrSS;
    private Context mContext;
    /**
     * Both fields are overwritten on each instantiateItem, so they hold only the latest page
     * built.
     */
    private ImageView ivScreenShots;
    private View view;

    public PagerScreenShotAdapter(ArrayList<ScreenShotsPagerObj> arrSS, Context mContext) {
        this.arrSS = arrSS;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return arrSS.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because the page is added to the container explicitly below.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_screenshot_viewpager, container, false);
        ivScreenShots = view.findViewById(R.id.iv_screenshot_viewpager);
        Glide.with(mContext)
                .load(arrSS.get(position).getPathImage())
                .asBitmap()
                .into(ivScreenShots);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
