/*
 * Hosts a Crosswalk XWalkView that shows a local splash page and then loads the site 1.5 seconds
 * later. Every navigation goes through an inner resource client. It hands mail and off-site links
 * to other apps, records site URLs in a History object, and swaps in a local reconnect page when
 * no network is active. Its load-finished and load-error callbacks reset the static flags that the
 * navigation check reads. The back key bypasses the view's own navigation stack: it pops History,
 * loads the result, and pauses recording until the next load finishes.
 */
package com.garnotro.garnotro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.garnotro.garnotro.hist.history.History;
import com.garnotro.garnotro.hist.history.HistoryAddingException;
import com.garnotro.garnotro.hist.history.HistoryGetException;
import com.garnotro.garnotro.hist.history.HistoryGoBackException;

import io.cordova.garnotro.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * All state except history and the view is static, so it is shared by every instance of this
 * activity in the process and outlives a recreated activity.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Wall-clock milliseconds of the latest back-key press, written in onKeyDown.
     */
    private static long lastGoBackCall = 0;
    /**
     * Set true after the current History entry is reloaded from the reconnect page, and false when
     * the 3.5 s load check gives up.
     */
    private static boolean isCheckedUsedFirstTime;
    /**
     * True from reconnect() until a non-reconnect page finishes loading while isLoaded is true.
     */
    private static boolean isReconnectShown;
    /**
     * True once a non-file URL passes the navigation check or a connection check succeeds; cleared
     * by the reconnect page, load errors and failed connection checks.
     */
    private static boolean isLoaded;
    /**
     * False from a back press until the next load finishes; while false, navigations are not
     * recorded in History.
     */
    private static boolean isHistoryAdding = true;
    /**
     * Set by the first navigation after a back press, so that later navigations are cancelled
     * until that load finishes.
     */
    private static boolean isGoBackClicked;
    private XWalkView mXWalkView;
    /**
     * Same string that isStartUrl tests, so proceedUrl records this URL unchanged.
     */
    private static String reconnectLink = "https://www.garnotro.com/#app=android";



    private static long getLastGoBackCall() {
		return lastGoBackCall;
	}

	private static void setLastGoBackCall(long lastGoBackCall) {
		MainActivity.lastGoBackCall = lastGoBackCall;
	}
    

    

    private static boolean getIsGoBackClicked() {
		return isGoBackClicked;
	}

	private static void setIsGoBackClicked(boolean isGoBackClicked) {
		MainActivity.isGoBackClicked = isGoBackClicked;
	}
    
	private static boolean getIsCheckedUsedFirstTime() {
		return isCheckedUsedFirstTime;
	}
	
	private static void setIsCheckedUsedFirstTime(boolean isCheckedUsedFirstTime) {
		MainActivity.isCheckedUsedFirstTime = isCheckedUsedFirstTime;
	}
	
	private static boolean getIsHistoryAdding() {
		return isHistoryAdding;
	}

	private static void setIsHistoryAdding(boolean isHistoryAdding) {
		MainActivity.isHistoryAdding = isHistoryAdding;
	}
	
	private static boolean getIsLoaded() {
		return isLoaded;
	}

	private static void setIsLoaded(boolean isLoaded) {
		MainActivity.isLoaded = isLoaded;
	}
	
	private static boolean getIsReconnectShown(){
		return isReconnectShown;
	}
	
	private static void setIsReconnectShown(boolean isReconnectShown){
		MainActivity.isReconnectShown = isReconnectShown;
	}
	
	private static String getReconnectLink(){
		return reconnectLink;
	}
	
	private static void setReconnectLink(String link){
		MainActivity.reconnectLink = link;
	}
	
	private XWalkView getXWalkView(){
		return mXWalkView;
	}
	
	/**
	 * The view must be an XWalkView, otherwise the cast throws ClassCastException.
	 */
	private void setXWalkView(View view){
		mXWalkView = (XWalkView) view;
		
	}
	
	
	//History
	private History history;

	private History getHistory(){
		return history;
	}

	private void setHistory(History history){
		this.history = history;
	}


	
	/**
	 * The flags change only when the reconnect page is first shown, but the page is reloaded on
	 * every call.
	 */
	private void reconnect() {
		
		if (!getIsReconnectShown()) {
			setIsLoaded(false);
			setIsReconnectShown(true);
		}
		
		Log.v("Lifecicle", "Recconect page start loading");
		getXWalkView().load("file:///android_asset/reconnect.html", null);
	}

	/**
	 * Returns true when an active network exists and is not a failover; otherwise it clears
	 * isLoaded and shows the reconnect page unless it is already shown.
	 */
	private boolean checkConnection() {
        boolean has = false;
        ConnectivityManager conman = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ninfo = conman.getActiveNetworkInfo();
        if ((ninfo != null) && (!ninfo.isFailover())) {
            has = true;
        } else {
            setIsLoaded(false);
            if (!getIsReconnectShown()) {
                reconnect();
            }
        }

        return has;

    }

	// ------------Activity callbacks----------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        //init history
         history=new History("https://garnotro.com/#app=android"); 

        setXWalkView(findViewById(R.id.webView));
        
        // The client must be installed before the first load so that navigation and error
        // callbacks apply to the splash and site loads.
        getXWalkView().setResourceClient(new MyResourceClient(getXWalkView()));
        
        this.load();


    }

    /**
     * Loads the splash page immediately; the site load queued on the main-thread handler runs 1500
     * ms later and replaces it.
     */
    private void load() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getXWalkView().load(getReconnectLink(), null);
            }
        }, 1500);

        this.loadSplash();
    }

    private void loadSplash() {
        getXWalkView().load("file:///android_asset/splash.html", null);
    }


    

    /**
     * Inner, non-static class, so it can start activities and read the activity's view and
     * history.
     */
    class MyResourceClient extends XWalkResourceClient {
		
	    public MyResourceClient(XWalkView view) {
	        super(view);
	    }
	    @Override
		public synchronized void onLoadFinished(XWalkView v, String url) {
	    	
	    	Log.v("Lifecicle", "OnLoadFinished. isReconShown = "+Boolean.toString(isReconnectShown) + "isLoaded = "+Boolean.toString(isLoaded));
	    	super.onLoadFinished(v, url);
	    	
	    	
	    	
	    	// The reconnect state ends only after a real page, flagged as loaded by the navigation
	    	// check, finishes loading.
	    	if (getIsLoaded() && !url.contentEquals("file:///android_asset/reconnect.html")) {
	    		
	    		
	    		setIsReconnectShown(false);
	    		
	    	}
	    	
	    	// A finished reconnect page makes the pending 3.5 s check treat the site as not
	    	// loaded.
	    	if (url.contentEquals("file:///android_asset/reconnect.html")) {

	    		isLoaded = false;
	    	}
	    	
	    	// Re-enables recording and releases the back-navigation block once the page loaded by
	    	// a back press has finished.
	    	if (!getIsHistoryAdding()) {
	    		setIsHistoryAdding(true);
	    	}
	    	
	    	if (getIsGoBackClicked()) {
	    		setIsGoBackClicked(false);
	    	}
	    	
	    	
	    }
	    @Override
		public void onReceivedLoadError (XWalkView view, 
	    								 int errorCode, 
	    								 String description, 
	    								 String failingUrl)
	    {
	    	Log.v("Lifecicle", "OnReceiveError");
	    	// Any load error, whatever the code, replaces the page with the reconnect page.
	    	isLoaded = false;
	    	reconnect();
	    }
	    @SuppressWarnings("deprecation")
		@Override
		public void onProgressChanged(XWalkView view, int progressInPercent) {
	        Log.v("Lifecicle", "OnProgressChanged callled");
	        
	        super.onProgressChanged(view, progressInPercent);
	    }
	    @Override
	    synchronized public boolean shouldOverrideUrlLoading(final XWalkView view, String url) {    
	    	
	    	Log.v("Lifecicle", "OnShouldOverride start with historyadding = "+Boolean.toString(getIsHistoryAdding()));
	    	
	    	
	    	//history processing
	    		    	
	    	boolean result = true;
	    	// After a back press, the first navigation sets isGoBackClicked and continues; any
	    	// further navigation before onLoadFinished is cancelled here.
	    	if (getIsGoBackClicked() && !getIsHistoryAdding())
	    		return result;
	    	else if (!getIsHistoryAdding()) {
	    		setIsGoBackClicked(true);
	    	}
	    	
	    	
	    	
	    	
	    	if (!isFile(url)) {
	    		
	    		
		    	if (isMail(url)) {
		    		return result;
		    	}
		    	else if (isAdvertise(url)){
		    		return result;
		    	} 
		    	
		    	
		    	// Recording is skipped while the reconnect page is up and during back navigation.
		    	if (!getIsReconnectShown()) {
		    		
		    		if (getIsHistoryAdding()) {
			    		try {
			    			//add url into history
			    			String str=proceedUrl(url);
			    			if (str != "")
			    				getHistory().add(str);
						} catch (HistoryAddingException e) {
							e.printStackTrace();
						}	  			
		    		}
		    	}
	    	}
	    	
	    	Log.v("Lifecicle","Url = "+url);

	    	
	    	//reconnect processing

	    	Log.v("Lifecicle","OnShouldOverride middle");
	    	
	    	
	    	// Any non-file URL that reaches this point marks the site as loaded, before the
	    	// connection is checked.
	    	if (!isFile(url)) {
	    		setIsLoaded(true);
	    	}
	    	
	    	Log.v("Lifecicle","In ShouldOverride ReconShown = "+Boolean.toString(getIsReconnectShown())+" and !checkUrl = "+Boolean.toString(!getHistory().checkUrl(url)));
	    	
	    	// While the reconnect page is shown, a URL that History.checkUrl rejects is replaced
	    	// by History's current entry.
	    	if (getIsReconnectShown() && !getHistory().checkUrl(url)) {
	    		Log.v("Lifecicle","Start lolading new url");
				try {
					String str =  getHistory().getCurrent();
					getXWalkView().load(str,null);
					setIsCheckedUsedFirstTime(true);				
				} catch (HistoryGetException e) {
					e.printStackTrace();
				}
	    			
	    	}
	    	else if (!getIsReconnectShown()) {    	
		    	// Normal case: allow the load when connected; when offline, cancel it, since
		    	// checkConnection has already loaded the reconnect page.
		    	result = !checkConnection();	    		
	    	} 
	    	else {
				if (!url.contentEquals("file:///android_asset/reconnect.html")){
					
					// Gives a non-reconnect URL 3.5 s; if isLoaded is still false by then, the
					// load is stopped and the reconnect page shown again.
					final Handler handler = new Handler();
				    handler.postDelayed(new Runnable() {
			           @Override
			            public void run() {
			        	   
			        	   if (!getIsLoaded()) {
			        		   getXWalkView().stopLoading();

			            		setIsCheckedUsedFirstTime(false);
			            		reconnect();
			        	   }
			            }
			           }, 3500);
				   }
				
				// Returning false lets the view load the URL while the reconnect flag stays set
				// until onLoadFinished clears it.
				setIsLoaded(checkConnection());
				
				result=false;	    			
	    	}
	    	
	    	return result;
	    }
	    
	    /**
	     * Any URL whose authority is missing or does not contain "garnotro" opens in another app
	     * and is cancelled here.
	     */
	    private boolean isAdvertise(String url) {
	    	
	        boolean result = false;
	        Uri uri = Uri.parse(url);
	        final String authority = uri.getAuthority();
	        Pattern pattern = Pattern.compile("garnotro");
	        Matcher match = pattern.matcher(authority != null ? authority : "");
	        if (!match.find()) {
	        	
	        	// Launching the viewer is a side effect of the check itself.
	        	final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	startActivity(browserIntent);   	
	        	result = true;
	        }
	        return result;
	    }
	    
	    private boolean isMail (String url) {
	    	boolean result = false;
	    	
	        // Only this exact string is intercepted; it opens a send chooser with a fixed
	        // recipient, subject and body instead of loading the link.
	        if (url.contentEquals("mailto:feedback@support.example?subject=Feedback")) {
	        	
	            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

	            emailIntent.setType("text/plain");
	            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
	            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");

	            emailIntent.putExtra(Intent.EXTRA_TEXT, "Feedback text");


	            startActivity(Intent.createChooser(emailIntent, "Send Email"));
	        	
	        	result = true;
	        }
	        return result;
	    }
	    
	    private boolean isFile(String url) {
	    	
	    	boolean found;
	    	
			Pattern pattern = Pattern.compile("file:///");
	        Matcher match = pattern.matcher(url);
	        found = match.find();
	        return found;
	    }
	    
	    
	  
	    
	    /**
	     * The start URL is returned unchanged. Other URLs give "" if they contain "_search" or
	     * equal History's current entry; otherwise they go through makeUrl. If getCurrent throws,
	     * the URL still goes through makeUrl.
	     */
	    private String proceedUrl(String url) {
	    	
    		if (!isStartUrl(url)) 
    			 
    		{
    			// check if last in the history and put url
    			try {
    				if (isSearchRequest(url)) {
    					return "";
    				}
    				else
    					if (isSameAsLast(url))
    						return "";
    			} catch (HistoryGetException e) {
    				e.printStackTrace();
    			}
    			url = makeUrl(url);
    			
    		}	
    		return url;
    		
	    }
	    
	    private boolean isStartUrl(String url) {
	    	boolean result = false;
    		if (url.contentEquals("https://www.garnotro.com/#app=android"))
    			result = true;

	    	return result;
	    }
	    
	    private boolean isSameAsLast(String url) throws HistoryGetException {
	    	boolean result = false;
	    	// Compares against History.getCurrent, whose exception propagates to proceedUrl.
	    	if (url.contentEquals(getHistory().getCurrent())) {
	    		result = true;
	    	}
    			
	    	return result;
	    }
	    
	    private boolean isSearchRequest(String url) {
	    	boolean result = false;
	    	Pattern pattern = Pattern.compile("_search");
	        Matcher match = pattern.matcher(url);
	        if (match.find())
	        	result = true;
	        
	        return result;
	    }
	    
	    private String makeUrl(String url) {
	    	
    		      Pattern pattern = Pattern.compile("garnotro[.]com/[a-zA-Z_-]*/");
    		      Matcher match = pattern.matcher(url);
    		      
    		      if (!match.find()) {
    		    	  url = url + "/synonyms";
    		      }
    		
    		return url;
	    }
	}

    
    @Override
    public boolean onKeyDown(int keyCode, 
            KeyEvent event) 
    {

		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			
			Log.v("Lifecicle","GoBack Call");
			// Clearing the view's own history makes the back key depend only on History.
			this.getXWalkView().getNavigationHistory().clear();
		
			String url;
			
			
				// Recording stays off until the load finishes, so the page returned to is not
				// added again.
				setIsHistoryAdding(false);
				setLastGoBackCall(Calendar.getInstance().getTimeInMillis());
				getXWalkView().stopLoading();	
				try {
					url = getHistory().goBack();
					getXWalkView().load(url, null);
					getXWalkView().getNavigationHistory().clear();
				} catch (HistoryGoBackException e) {
					// When History cannot go back, the activity closes.
					finish();
					
				}
			
			// The back key is always consumed, so the system never handles it.
			result=true;
 		}
		else {
			result = super.onKeyDown(keyCode, event);					
		}
		return result;
	} 
}
