package info.zensatia;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * One ViewPager page per catalog page. Each entry is a page image url, loaded by AQuery when its
 * page is made, so the constructor stays light for the worker thread.
 */
public class Gad extends PagerAdapter {

	Context ctx;
	String[] pages;

	public Gad(Context c, String[] entries) {
		ctx = c;
		pages = entries;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(ctx);
		new AQuery(iv).image(pages[position], true, true, 0, 0, new BitmapAjaxCallback());
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object page) {
		container.removeView((View) page);
	}

	@Override
	public boolean isViewFromObject(View v, Object page) {
		return v == page;
	}
}
