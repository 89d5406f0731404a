/*
 * Shows one catalog as pages in a ViewPager with a circle indicator and a bottom banner ad.
 * onCreate fetches get_cat.php for the idcat extra on a worker thread, builds gg from the reply
 * split on ";", then posts the raw reply to h. On the UI thread, h either attaches gg to the pager
 * or, for an empty reply, shows a toast and finishes.
 */
package info.zensatia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.CirclePageIndicator;

public class Catalog extends Activity {

	Gad gg;
	Handler h = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			String dd= (String)msg.obj;
			// An empty reply is treated as a failed request. Finishing returns to Biblioteka,
			// whose onActivityResult may then show the interstitial.
			if(dd.length()>0){
				ViewPager vp = findViewById(R.id.pager1);
				vp.setAdapter(gg);
				CirclePageIndicator indicator = findViewById(R.id.indicator);
				indicator.setViewPager(vp);
				}else{
					Toast.makeText(Catalog.this, "überprüfen Sie Ihre Internetverbindung!!", Toast.LENGTH_LONG).show();
					finish();
					
				}
				
			}
		};
		AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_catalog);
		 adView = new AdView(this);
		    // Reuses the banner unit id defined in Biblioteka.
		    adView.setAdUnitId(Biblioteka.bannerID);
		    adView.setAdSize(AdSize.SMART_BANNER);
		    

				LinearLayout main = findViewById(R.id.banner_bottom);
		    main.addView(adView);
		    adView.loadAd(new AdRequest.Builder().build());
		final ProgressDialog pd	= ProgressDialog.show(this, null, null);
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				// idcat defaults to 0 when the extra is missing.
				String dd= new myhttp().gethtml(Biblioteka.mainurl+"get_cat.php?idcat="+getIntent().getIntExtra("idcat", 0));
				
				
				// gg is assigned before the message is sent, so it is set by the time h reads it.
				gg = new Gad(Catalog.this, dd.split("\\;"));
				
				
				Message m=h.obtainMessage();
				m.obj=dd;
				h.sendMessage(m);
				
				pd.dismiss();
				
				
			}}).start();
				
	}
    @Override
    public void onPause() {
    	adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
    	adView.destroy();
        super.onDestroy();
    }
}
