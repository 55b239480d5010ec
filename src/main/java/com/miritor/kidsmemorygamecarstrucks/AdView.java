/*
 * Shows an ad inside a custom RelativeLayout whose inflated layout holds a WebView and two
 * buttons, close and later. The two-argument constructor hides the buttons and starts LoadData,
 * which downloads the ad script off the main thread through getPageContent. LoadData's
 * onPostExecute then either wraps the script in a page and shows it with both buttons, or hides
 * the WebView; either way it reports the outcome to the host through NotificationListener. Links
 * tapped inside the ad are handed to other apps by MyBrowser. Either button records its choice and
 * a timestamp in shared preferences and hides the view.
 */
package com.miritor.kidsmemorygamecarstrucks;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * JavaScript is switched on for the WebView in both constructors, and this annotation silences the
 * lint warning about it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdView extends RelativeLayout implements OnClickListener {
    
    /**
     * Host callback that receives true when an ad script was loaded and shown, and false when the
     * ad area was hidden.
     */
    public interface NotificationListener {
        public void notificationBtnShow(boolean show);
    }
	
	private LayoutInflater mInflater;
	private WebView mWebView;
	private RelativeLayout mAdView;
	private Button bClose, bLater;
	/**
	 * Base for every ad request URL built in the constructors.
	 */
	private String serverURL = "https://adserver.example/am";
	private String adURL;
	private NotificationListener mNotificationListener;
	private SharedPreferences sharePre;
	private Editor editor; 
	
	/**
	 * 10*60*1000 evaluates to 600000 milliseconds, which is ten minutes.
	 */
	public static final long BUTTON_30_MIN_DELAYED=10*60*1000;
	/**
	 * 120*60*1000 evaluates to 7200000 milliseconds, which is two hours.
	 */
	public static final long BUTTON_12_HOUR_DELAYED=120*60*1000;
	
	public void setZoneId(int zoneId) {
	}

	/**
	 * Loads the ad URL, with the given zone id, directly into the WebView, with no background
	 * fetch and no length check. This constructor leaves the buttons visible, sets no MyBrowser
	 * client and sets no listener.
	 */
	public AdView(Context context, AttributeSet attrs, int zoneId) {
		super(context, attrs);
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children to this view and returns
		// this view, so mAdView is the component itself.
		mAdView = (RelativeLayout) mInflater.inflate(R.layout.interestitial_ad, this);
		
		// WebView
		mWebView = (WebView) mAdView.findViewById(R.id.adWebView);
		//Buton Close
		bClose = (Button) mAdView.findViewById(R.id.baclose);
		bClose.setOnClickListener(this);
		//Button Later
		bLater=(Button) mAdView.findViewById(R.id.button_later);
		bLater.setOnClickListener(this);
		
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		adURL = serverURL + "/www/delivery/al.php?zoneid=" + zoneId + "&layerstyle=simple&align=center&valign=middle&padding=2&padding=2&shifth=0&shiftv=0&closebutton=f&nobg=t&noborder=t";
		mWebView.loadUrl(adURL);  // <- start loading webview here

	}
	
	/**
	 * Constructor used when the view is declared in XML; it requests a fixed zone and shows
	 * nothing until LoadData finishes.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adURL = serverURL + "/www/delivery/al.php?zoneid=106&layerstyle=simple&align=center&valign=middle&padding=2&padding=2&shifth=0&shiftv=0&closebutton=f&nobg=t&noborder=t";		
		// The hosting Context must implement NotificationListener, or this cast throws
		// ClassCastException while the view is being built.
		mNotificationListener=(NotificationListener) context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdView = (RelativeLayout) mInflater.inflate(R.layout.interestitial_ad, this);
		// WebView
		mWebView = (WebView) mAdView.findViewById(R.id.adWebView);
		//Buton Close
		bClose = (Button)mAdView.findViewById(R.id.baclose);
		bClose.setOnClickListener(this);
		// Both buttons stay hidden until onPostExecute decides whether there is an ad to show.
		bClose.setVisibility(View.INVISIBLE);
		//Button Later
		bLater=(Button)mAdView.findViewById(R.id.button_later);
		bLater.setOnClickListener(this);
		bLater.setVisibility(View.INVISIBLE);
		// With this client set, tapped links leave the WebView instead of navigating inside it.
		mWebView.setWebViewClient(new MyBrowser());
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		/**  Perform the get request */		
		try {
			// The HTTP request runs in doInBackground, off the main thread; onPostExecute then
			// touches the views back on the main thread.
			new LoadData().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
        	
	/**
	 * Because mAdView is this view, this hides the whole component, buttons included.
	 */
	public void hide() {
		mAdView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Keeps each navigation inside the same WebView: the client loads the URL itself and returns
	 * true, so the WebView does not handle it again.
	 */
	class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void	onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void	onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		
		// The following are less commonly needed, but are provided for
		// completeness
		@Override
		public void	onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		 @Override
		public void	onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	/**
	 * Opens each tapped ad link in whatever app handles ACTION_VIEW for that URL, and hides the
	 * ad.
	 */
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The ad is hidden before the launch is attempted, so it stays hidden even when no app
			// can open the URL and the exception below is only printed.
			mAdView.setVisibility(View.GONE);	
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				view.getContext().startActivity(in);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	 
	/**
	 * Fetches the ad script in the background and, on the main thread, chooses whether to show it
	 * or hide the ad area.
	 */
	private class LoadData extends AsyncTask<String, Void,String>{
		
		@Override
		protected String doInBackground(String... params) {			
		String content = null;
					
		try {
			// getPageContent returns null for any status other than 200; on an exception content
			// also stays null.
			content=getPageContent(adURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result throws NullPointerException here, and the catch below treats it
				// like a short reply. Only a reply longer than 500 characters is shown as an ad.
				if(result.length()>500) {
					//PopUp				
					mWebView.setVisibility(View.VISIBLE);
					// The reply becomes the body of a script tag in an otherwise empty page. For
					// example, a reply S yields the head script S followed by an empty body.
					String html="<html><head><script language=\"javascript\">";
					    html=html+result;							
					    html=html+"</script></head><body></body></html>";
					// Empty base and history URLs are passed, so the page is loaded from the
					// string alone.
					mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");					
					bClose.setVisibility(View.VISIBLE);
					bLater.setVisibility(View.VISIBLE);
					//LightBanner
					mNotificationListener.notificationBtnShow(true);
				}else{
					bClose.setVisibility(View.INVISIBLE);
					bLater.setVisibility(View.INVISIBLE);
					mWebView.setVisibility(View.GONE);
					//LightBanner
					mNotificationListener.notificationBtnShow(false);
				}			
			} catch (Exception e) {
				// Any failure while showing ends the same way as a short reply: buttons and
				// WebView hidden, and false reported to the listener.
				e.printStackTrace();
				bClose.setVisibility(View.INVISIBLE);
				bLater.setVisibility(View.INVISIBLE);
				mWebView.setVisibility(View.GONE);				
				//LightBanner
				mNotificationListener.notificationBtnShow(false);
			}			
		}

	}

	/**
	 * Returns the raw response body stream, with 60000 ms limits on connecting and on waiting for
	 * data. The status code is not checked, and the caller must close the stream.
	 */
	public static InputStream getInputSteamFronUrl(String url) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet();
		request.setURI(new URI(url));
		HttpResponse httpResponse = httpClient.execute(request);
		HttpEntity httpEntity = httpResponse.getEntity();
		return httpEntity.getContent();
	}
	/**
	 * Uses a client with default parameters and returns the body as text only on HTTP 200,
	 * otherwise null. Each line read gets the platform line separator appended, so a body "a\nb"
	 * becomes "a"+NL+"b"+NL.
	 */
	public static String getPageContent (String url) throws Exception {
        BufferedReader in = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            request.setURI(new URI(url));
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == HttpStatus.SC_OK) {
                in = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);

                }
                in.close();
                return sb.toString();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

	/**
	 * Both buttons write the same four keys in the "12HourSharePref" file. Each sets one flag with
	 * the current time, clears the other flag and its time to false and 0, and then hides the ad.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_later:
			// Later sets the 12-hour pair and clears the 30-minute pair.
			sharePre=getContext().getSharedPreferences("12HourSharePref", MainActivity.PRIVATE_MODE);
			editor=sharePre.edit();
			editor.putBoolean("Flag30Min", false);
			editor.putLong("Date30Min", 0);
			editor.putBoolean("Flag12Hour", true);
			editor.putLong("Date12Hour", System.currentTimeMillis());
			// commit writes the values synchronously, before the view is hidden.
			editor.commit();
			mAdView.setVisibility(View.GONE);			
			break;
			
		// Close sets the 30-minute pair and clears the 12-hour pair.
		case R.id.baclose:			
			sharePre=getContext().getSharedPreferences("12HourSharePref", MainActivity.PRIVATE_MODE);
			editor=sharePre.edit();
			editor.putBoolean("Flag30Min", true);
			editor.putLong("Date30Min", System.currentTimeMillis());
			editor.putBoolean("Flag12Hour", false);
			editor.putLong("Date12Hour", 0);
			editor.commit();		
			mAdView.setVisibility(View.GONE);					
			break;
		}
		
	}
}
