/*
 * Shows a grid of catalogs fetched from a remote server, plus a spinner of groups that filters the
 * grid, with banner and interstitial ads. onCreate wires the spinner and calls load(-1). load
 * fetches groups and catalogs on a worker thread, stores them in the shared fields groups and
 * catalogs, and posts a message to h, which builds the adapters on the UI thread. Picking a group
 * calls load again with that group's id. Tapping a catalog preloads the interstitial and starts
 * Catalog with the catalog's id; onActivityResult shows the ad when that screen returns.
 */
package info.zensatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

public class Biblioteka extends Activity {

	/**
	 * Base address that every request appends a script name to; Catalog reads it too.
	 */
	public static String mainurl="http://catalogs.example/";
	/**
	 * The banner unit id is shared with Catalog's banner.
	 */
	public static String bannerID = "YOUR_BANNER_AD_UNIT_ID";
	public static String bannergoliamID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	AdView adView;
	private InterstitialAd exitinterstitial;

	/**
	 * Group records from get_group.php, each "id|name". It stays null until a load gets a reply
	 * longer than five characters.
	 */
	String[] groups;
	/**
	 * Raw reply of get_catalogs.php: records are separated by "~" and fields by "|" as id, title,
	 * image URL and an integer tag. The worker in load writes it, and h reads it after the message
	 * arrives.
	 */
	String catalogs ="";
	Spinner groupsBox;
	Bitmap[] thumbs;
	ImageAdapter imgad;	
	Filter fimgad;
	EditText searchBox;
	/**
	 * Created on the main thread, so handleMessage runs there. arg1 picks the case (100 for data,
	 * 1 for an empty reply), and arg2 is 100 only for the first load.
	 */
	Handler h = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {

			case 100:
				String[] sdata = catalogs.split("\\~");
				
				// The spinner is filled only on the first load, and only when groups came back.
				// Later loads come from picking a group and leave the spinner as it is.
				if(msg.arg2==100&&groups!=null)
				groupsBox.setAdapter(new GroupsAdapter(Biblioteka.this));
																			
				GridView gv = findViewById(R.id.gridView1); 					
				// Each load builds a fresh adapter, replacing the grid's previous content.
				imgad = new ImageAdapter(Biblioteka.this, sdata);						      	    	        
				gv.setAdapter(imgad);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Loading starts now so the ad may be ready by the time Catalog returns
						// and onActivityResult checks isLoaded.
						exitinterstitial.loadAd(new AdRequest.Builder().build());
												
						Intent intent = new Intent(Biblioteka.this, Catalog.class);
						// The id comes from ImageAdapter.getItemId, so a record "12|..." opens
						// catalog 12.
						intent.putExtra("idcat", (int)id);
						startActivityForResult(intent, 100);
					}
				});

				break;

			case 1:
				// The warning appears only when groups is also missing; an empty catalog reply for
				// a chosen group shows nothing.
				if(groups==null||groups.length==0){
					
					new AlertDialog.Builder(Biblioteka.this)  
					.setMessage("überprüfen Sie Ihre Internetverbindung!!")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();

						}
					}).
					
				show();
				}
				break;

			default:
				break;
			}
		}

	};

	private class GroupsAdapter extends BaseAdapter{

		Context ctx;
		LayoutInflater linf ;

		public GroupsAdapter(Context context){

			ctx = context;
			linf = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}


		@Override
		public int getCount() {
			return groups.length;
		}

		@Override
		public Object getItem(int position) {


			return null;
		}

		@Override
		public long getItemId(int position) {


			// The id is the first field of "id|name". For "7|Food" it is 7, which onItemSelected
			// passes to load.
			return Long.parseLong(groups[position].split("\\|")[0]);
		}


		@Override
		public View getView(int position, View v, ViewGroup parent) {


			View view = linf.inflate(R.layout.groups_item, null);

			String[] row = groups[position].split("\\|");

			TextView txt = view.findViewById(R.id.textView1);
			txt.setText(row[1]);

			return view;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_biblioteka);
		
		groupsBox = findViewById(R.id.spinner1);

		groupsBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// An id above zero filters by group; zero requests all catalogs with no query.
				load((int) id);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		 adView = new AdView(this);
		    adView.setAdUnitId(bannerID);
		    adView.setAdSize(AdSize.SMART_BANNER);
		    
				LinearLayout main = findViewById(R.id.banner_bottom1);
		    main.addView(adView);
		    adView.loadAd(new AdRequest.Builder().build());
		// -1 marks the first load: groups are fetched too, and arg2 later tells h to fill the
		// spinner.
		load(-1);
		
		
		exitinterstitial = new InterstitialAd(this);
		exitinterstitial.setAdUnitId(bannergoliamID);
		
		findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				// Leaving the screen goes through this button, since onBackPressed does nothing.
				System.exit(0);
			}
		});
	}

	private void load(final int idgroup) {
		// The worker dismisses this dialog after queuing its message.
		final ProgressDialog pd = new ProgressDialog(Biblioteka.this);
		pd.setMessage("Lade Kataloge ...");
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (idgroup == -1) {
					String g = new myhttp().gethtml(mainurl+"get_group.php");

					// A reply of five characters or fewer counts as no groups and leaves groups
					// unchanged.
					if (g.length() > 5) {
						groups = g.split("\\~");
					}
				}

				catalogs = new myhttp().gethtml(mainurl+"get_catalogs.php"+(idgroup>0?"?idgroup="+idgroup:""));

				String ss[]=catalogs.split("\\~");
				thumbs = new Bitmap[ss.length];
				Message m = h.obtainMessage();

				// A catalog reply of one character or less counts as empty and routes to case 1.
				m.arg1 = (catalogs.length() > 1 ? 100 : 1);
				m.arg2 = (idgroup!=-1?0:100);
				h.sendMessage(m);

				pd.dismiss();

			}

		}).start();
	}

	public class ImageAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<String> data;
		LayoutInflater li;

		ArrayList<String> tempdata;
		Random rand;

		public ImageAdapter(Context c, String[] strs) {

			mContext = c;
			data = new ArrayList<String>();
			li = getLayoutInflater();

			for (int i = 0; i < strs.length; i++) {

				data.add(strs[i]);
			}

			// getCount, getItem and getItemId all read tempdata, a copy of data.
			tempdata = new ArrayList<String>(data);

		}

		@Override
		public int getCount() {
			return tempdata.size();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// Reuses the recycled view when the grid passes one, inflating only otherwise.
			if (v == null) {
				v = li.inflate(R.layout.book_button, null);
			}
			if (tempdata.size() > 0 && tempdata.size() > position) {
				TextView tv = v.findViewById(R.id.textView_scroll);

				final ImageView iv = v.findViewById(R.id.bookimageView1);
				try {
					// Field 3 must parse as an integer. A missing or non-numeric field lands in
					// the catch, which clears the image.
					iv.setTag(Integer.parseInt(tempdata.get(position)
							.split("\\|")[3].trim()));
					final ProgressBar pb = v.findViewById(R.id.progressBar1);
					AQuery aq = new AQuery(v);
					// Field 2 is the image URL, loaded with memory and file caching and with this
					// adapter as the progress listener. The callback sets the bitmap and then
					// hides this item's progress bar.
					aq.id(iv).progress(this).image(tempdata.get(position).split("\\|")[2], true, true, 0, 0, new BitmapAjaxCallback(){

						@Override
						public void callback(String url, ImageView imageView,
								Bitmap bm, AjaxStatus status) {
							 imageView.setImageBitmap(bm);
							 pb.setVisibility(View.GONE);
						}
						
					});
				} catch (Exception e) {
					iv.setImageDrawable(null);
				}

				tv.setText(tempdata.get(position).split("\\|")[1]);
			}
			return v;

		}

		@Override
		public Object getItem(int position) {
			return tempdata.get(position);
		}

		@Override
		public long getItemId(int position) {

			// This is the same first-field id that the grid click passes to Catalog.
			return Long.parseLong(tempdata.get(position).split("\\|")[0]);
		}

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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 100 is the request code used when starting Catalog; the interstitial shows only if it
    	// finished loading in the meantime.
    	if(requestCode==100){
    		
    		if(exitinterstitial.isLoaded()){
    			exitinterstitial.show();
    		}

    	}
    	
    }
    private void end(){
    	finish();
    }
	/**
	 * The back key is swallowed here.
	 */
	@Override
	public void onBackPressed() {
	}
}
