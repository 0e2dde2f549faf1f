/*
 * A full-screen image pager. The static starter packs the URL array and the start index into the
 * intent, and loadIntentData reads them back. initView builds a ViewPager whose adapter creates
 * one ImageView per URL when the page is needed and removes it when the page is dropped. The
 * adapter reads mUrls, so loadIntentData must have filled it before the pager asks for its count.
 */
package com.soltenix.wenji.partner.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soltenix.wenji.partner.R;

/**
 * Shows the given pictures full screen, one a page, starting at the given index.
 */
public class ImageBrowserActivity extends BaseActivity {
    private String[] mUrls;
    private int mIndex;

    public static void startActivity(Activity activity, String[] urls, int index) {
        Intent intent = new Intent(activity, ImageBrowserActivity.class);
        intent.putExtra("URLS", urls);
        intent.putExtra("INDEX", index);
        activity.startActivity(intent);
    }

    @Override
    public void loadIntentData() {
        mUrls = getIntent().getStringArrayExtra("URLS");
        // Without the extra, the pager opens at the first page.
        mIndex = getIntent().getIntExtra("INDEX", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_browser;
    }

    @Override
    public void initView() {
        ViewPager vp_image_browser = (ViewPager) findViewById(R.id.vp_image_browser);
        vp_image_browser.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageBrowserActivity.this);
                // FIT_CENTER shows the whole picture, scaled down to fit and keeping its
                // proportions.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A picture that is not known yet (null) leaves its page empty.
                if (mUrls[position] != null) {
                    Glide.with(ImageBrowserActivity.this).load(mUrls[position]).into(imageView);
                }
                container.addView(imageView);
                // The view is returned as the page key that isViewFromObject and destroyItem
                // receive.
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view of a dropped page keeps the container from growing as the user
                // swipes.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an index past the end to the last page.
        vp_image_browser.setCurrentItem(mIndex);
    }

    @Override
    public void configView() {
    }
}
