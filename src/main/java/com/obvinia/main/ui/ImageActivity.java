/*
 * Shows the images whose raw paths arrive in the "url" extra as pages of a ViewPager, one
 * NetworkImageView per path. Each path is prefixed with Config.HOST + "liuda/" and loaded through
 * a Volley ImageLoader. The indicator is sized to the page count and follows onPageSelected, and
 * tapping any image closes the screen. Loaded bitmaps stay in a per-screen LRU cache capped by
 * bytes.
 */
package com.obvinia.main.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.view.viewpager.MyPagerAdapter;
import com.obvinia.main.util.view.viewpager.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseTitleActivity{
	private ViewPager viewPager;
	private List<View> vList;
	private PageIndicatorView pView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_image);
        bindView();
    }

    @Override
    public void bindView() {
    	setTitleLayoutVisiable(false);
        viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        pView = (PageIndicatorView) findViewById(R.id.dot_view);
        vList = new ArrayList<View>();
        // The caller must supply this extra; the size log below dereferences it. An empty list
        // gives zero pages.
        ArrayList<String> url = getIntent().getStringArrayListExtra("url");
        LogUtil.e("size:"+url.size());
        // The queue and the bitmap cache are created per instance, so cached images do not outlive
        // this screen. The queue is the base screen's, stopped when this screen is destroyed.
        mQueue = Volley.newRequestQueue(this);
        ImageLoader imageLoader = new ImageLoader(mQueue,new BitmapCache());
        for (int i = 0; i < url.size(); i++) {
        	NetworkImageView niImageView = new NetworkImageView(this);
        	// Shown until the network image has loaded.
        	niImageView.setDefaultImageResId(R.drawable.defalut_larger1);
        	niImageView.setImageUrl(Config.HOST + "liuda/"+url.get(i), imageLoader);
        	niImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			vList.add(niImageView);
		}
        pView.setTotalPage(vList.size());
        // Starts on 0 because the ViewPager opens on its first page.
        pView.setCurrentPage(0);
        MyPagerAdapter adapter = new MyPagerAdapter(vList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }
    
    class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			pView.setCurrentPage(position);
		}

	}
    
    class BitmapCache implements ImageLoader.ImageCache {  
        
        private LruCache<String, Bitmap> mCache;  
        public BitmapCache(){  
            // 10*1024*1024 = 10,485,760. Because sizeOf counts bytes, this caps pixel data at 10
            // MB, not at 10 entries.
            int maxSize = 10*1024*1024;  
            mCache = new LruCache<String, Bitmap>(maxSize){                  
                @Override  
                protected int sizeOf(String key, Bitmap bitmap) {    
                    // Bytes per row times rows. For example, a 1000x800 ARGB_8888 bitmap is
                    // 4000*800 = 3,200,000 bytes, so about three fit before the oldest is evicted.
                    return bitmap.getRowBytes() * bitmap.getHeight();    
                }  
            };  
        }  
          
        @Override  
        public Bitmap getBitmap(String url) {    
            return mCache.get(url);    
        }  
      
        @Override  
        public void putBitmap(String url, Bitmap bitmap) {   
            mCache.put(url, bitmap);  
        }     
    } 

}
