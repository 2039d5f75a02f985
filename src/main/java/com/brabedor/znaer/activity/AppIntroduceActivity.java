/*
 * Shows a swipeable slideshow of four welcome images with a row of indicator dots. When the user
 * drags left on the last page, it moves on to the home or login screen. The dot at index
 * currentPosition is kept disabled to mark the current page. Both dot taps (onClick) and page
 * changes (MyPageListener) move that mark and update currentPosition, so the two paths share this
 * state. onTouch only reacts on the last page; gotoNextActivity chooses the next screen from the
 * saved token and its expiry time, then finishes this activity. HelpAdapter builds each page's
 * ImageView on first use and reuses it afterwards.
 */
package com.brabedor.znaer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabedor.znaer.App;
import com.brabedor.znaerpub.R;

import android.util.SparseArray;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * APP介绍页
 */
public class AppIntroduceActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    @ViewInject(R.id.dots_layout)
    private LinearLayout dotsLayout;
    @ViewInject(R.id.app_desc_pager)
    private ViewPager pager;
    /**
     * The array length sets the adapter's page count and also defines the last page that onTouch
     * checks for the exit swipe.
     */
    private int[] imgId = {R.drawable.welcome_a, R.drawable.welcome_b, R.drawable.welcome_c, R.drawable.welcome_d};
    /**
     * X position of the most recent ACTION_DOWN seen on the last page; it is compared with
     * ACTION_UP to measure the drag.
     */
    private float lastDownX;
    /**
     * Index of the page whose dot is currently disabled; it starts at 0, matching dot 0 being
     * disabled in onCreate.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        x.view().inject(this);
        pager.setAdapter(new HelpAdapter(this));
        pager.setOnPageChangeListener(new MyPageListener());
        pager.setOnTouchListener(this);
        int count = dotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = dotsLayout.getChildAt(i);
            // The tag holds the dot's index, which onClick unboxes to pick the page. Only dot 0
            // starts disabled, so the first page is shown as selected.
            v.setTag(i);
            v.setOnClickListener(this);
            v.setEnabled(i != 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Re-enables the old dot and disables the tapped one. When the page actually changes,
        // setCurrentItem also fires onPageSelected, which repeats the same marking.
        dotsLayout.getChildAt(currentPosition).setEnabled(true);
        int index = (int) view.getTag();
        pager.setCurrentItem(index);
        view.setEnabled(false);
        currentPosition = index;
    }

    class MyPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Moves the disabled mark from the previous dot to dot i, so the indicator follows
            // swipes as well as taps.
            dotsLayout.getChildAt(currentPosition).setEnabled(true);
            dotsLayout.getChildAt(i).setEnabled(false);
            currentPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the last page (index 3 with four images) can leave the slideshow. For example, down
        // at x=500 and up at x=350 gives 150 > 100, which proceeds. A drag of 100 pixels or less,
        // or any rightward drag, does nothing.
        if (pager.getCurrentItem() == imgId.length - 1) {
            int action = motionEvent.getAction();
            float cx = motionEvent.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastDownX = cx;
                    break;
                case MotionEvent.ACTION_UP:
                    if (lastDownX - cx > 100) {
                        gotoNextActivity();
                    }
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the ViewPager still performs its normal
        // paging.
        return false;
    }

    private void gotoNextActivity() {
        long time = System.currentTimeMillis();
        String saveToken = App.mSharedPreferences.getString("token", "");
        long expirationTime = App.mSharedPreferences.getLong("expirationTime", 0);
        // The home screen opens only for a non-empty token whose stored expiry is still in the
        // future. A missing expiry reads as 0, so any current time fails the check and login opens
        // instead.
        if (!TextUtils.isEmpty(saveToken) && (time < expirationTime)) {
            /**
             * 未过期，直接跳转到首页
             */
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            /**
             * 已过期，重新登录
             */
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishes this activity with a slide transition, so back from the next screen does not
        // return to the slideshow.
        onBackPressed();
    }

    /**
     * Caches one ImageView per position in a SparseArray. destroyItem only detaches a view from
     * the pager, so a cached view can be re-added when its page comes back into range.
     */
    private class HelpAdapter extends PagerAdapter {
        Context context;
        SparseArray<ImageView> imageViews;

        public HelpAdapter(Context context) {
            this.context = context;
            imageViews = new SparseArray<>();
        }

        @Override
        public int getCount() {
            return imgId.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            // Creates and decodes the image only the first time a position is requested; later
            // calls reuse the cached view.
            if (imageViews.get(position) == null) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(imgId[position]);
                imageViews.put(position, imageView);
            } else {
                imageView = imageViews.get(position);
            }
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Replaces BaseActivity's back handling: it finishes directly with this screen's own
     * transition instead of calling super.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
    }
}
