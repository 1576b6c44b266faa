/*
 * Activity that plays a video embedded in a WebView. onCreate reads the "path" extra as the video
 * id, builds an iframe page with getHTML and loads it with JavaScript and plugins enabled.
 * MyChromeClient handles full-screen playback: when the WebView offers a custom view whose focused
 * child is a VideoView, the activity's content is swapped to that container and playback starts.
 * On hide, completion or error the VideoView is removed and mainLayout is shown again. The view
 * fields are filled by onShowCustomView, and the teardown methods depend on that having happened
 * first.
 */
package it.nordavik.video2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class YoutubeSurface extends Activity {
	private WebView mWebView;
	 private RelativeLayout mContentView;
	 private FrameLayout mCustomViewContainer;
	 private WebChromeClient.CustomViewCallback mCustomViewCallback;
	 private VideoView mVideoView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.youtube_surface2);
	    WebView wv = (WebView) findViewById(R.id.webview);
	    WebSettings ws = wv.getSettings();
	    ws.setJavaScriptEnabled(true);
	    ws.setPluginState(WebSettings.PluginState.ON);
	    // The launching intent must carry extras with a "path" entry; with no extras at all
	    // getExtras returns null and this line throws.
	    String videoID = getIntent().getExtras().getString("path");
	    String html = getHTML(videoID);
	    wv.setWebChromeClient(new MyChromeClient());
	    wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
	}
	
	public String getHTML(String videoID){
	    // Uri.encode percent-escapes the id before it goes into the embed URL: "a b" becomes
	    // "a%20b".
	    String html = "<iframe class=\"youtube-player\" style=\"border: 0; width: 100%; height: 95%; padding:0px; margin:0px\" id=\"ytplayer\" type=\"text/html\" src=\"http://www.youtube.com/embed/" + Uri.encode(videoID) + "?fs=0&autoplay=1&rel=0&showinfo=0&html5=1\" frameborder=\"0\">\n</iframe>\n";
	    return html;
	}
	private class MyChromeClient extends WebChromeClient implements
	 	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	 
	 FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
       ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 
               Gravity.CENTER);
       @Override
       public void onProgressChanged(WebView view, int progress) {
            Log.i("BackgroundVideoPlayer", "progress "+progress);
            if (progress == 100) {
               Log.i("BackgroundVideoPlayer", "Child "+view.getClass().getSimpleName());

            }  
       }
       @Override
       public void onShowCustomView(View view,CustomViewCallback callback) {
        Log.i("BackgroundVideoPlayer", "onShowCustomView");
         // Anything but a FrameLayout with a focused VideoView leaves the screen unchanged and the
         // callback unstored.
         if (view instanceof FrameLayout){
              mCustomViewContainer = (FrameLayout)view; 
              mCustomViewCallback = callback;
              mContentView = (RelativeLayout)findViewById(R.id.mainLayout);
              if (mCustomViewContainer.getFocusedChild() instanceof VideoView){
                 mVideoView = (VideoView)mCustomViewContainer.getFocusedChild();
                 mContentView.setVisibility(View.GONE);
                 mCustomViewContainer.setVisibility(View.VISIBLE);
                 setContentView(mCustomViewContainer);
                 mVideoView.setOnCompletionListener(this);
                 mVideoView.setOnErrorListener(this);
                 mVideoView.start();
              }
         }
       }
       
       @Override
       public void onHideCustomView() {
         // Without a shown VideoView nothing is torn down and the WebView is not told that the
         // custom view is hidden.
         if (mVideoView == null)
            return;
         // Hide the custom view.
         mVideoView.setVisibility(View.GONE);
         // Remove the custom view from its container.
         mCustomViewContainer.removeView(mVideoView);
         mVideoView = null;
         mCustomViewContainer.setVisibility(View.GONE);
         // Tells the WebView that the full-screen view has gone.
         mCustomViewCallback.onCustomViewHidden();
         // Show the content view.
         mContentView.setVisibility(View.VISIBLE);
         setContentView(mContentView);
       }
       
       /**
        * Stops the player, then reuses onHideCustomView to return to the page.
        */
       public void onCompletion(MediaPlayer mp) {
          mp.stop();
          mCustomViewContainer.setVisibility(View.GONE);
          onHideCustomView();
          setContentView(mContentView);
       }
       public boolean onError(MediaPlayer mp, int what, int extra) {
          onHideCustomView();
          setContentView(mContentView);
          // Returning true marks the error as handled, so MediaPlayer does not also call
          // onCompletion.
          return true;
       }
        
    }
}
