/*
 * Base screen for the app's activities. It sets a shared layout with an embedded progress fragment
 * and lets subclasses append their own content. It also mirrors a global progress state from
 * DataManager: a status callback registered in onCreate toggles the progress view and passes on
 * messages until onDestroy removes it.
 */
package com.norderex.policetracker.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norderex.policetracker.DataManager;
import com.norderex.policetracker.ProgressFragment;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;

public class BaseActivity extends AppCompatActivity {
	ProgressFragment progressFragment;
	View progressView;
	/**
	 * Start and finish events toggle the progress view, and progress text goes to the fragment;
	 * responses and failures change nothing here.
	 */
	Utils.Callback statusListener = new Utils.Callback() {

		@Override
		public void onProgress(String message) {
			showMessage(message);
		}

		@Override
		public void onResponse(String response) {
		}

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}

		@Override
		public void onFailure(String message, boolean showNoConnection) {
		}
		
	};
	
	/**
	 * Uses runOnUiThread so callers off the main thread can use it; it relies on progressView,
	 * which onCreate sets before any use.
	 */
	void hideProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressView.setVisibility(View.GONE);
				
			}
			
		});
	}
	
	/**
	 * A null or empty url is only logged; otherwise an ACTION_VIEW intent is started, and any
	 * exception, such as no app to handle it, is logged rather than thrown.
	 */
	void openUrl(String url) {
		if (!TextUtils.isEmpty(url)){
	    	try {
	    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    	}
	    	catch (Exception ex) {
        		Log.d("BaseActivity", "failed to load url: " + url);
	    		ex.printStackTrace();
	    	}
    	}
    	else {
    		Log.d("BaseActivity", "url is empty");
    	}
	}
	
	/**
	 * Returns the content container, or null when the layout has no R.id.content, in which case
	 * nothing is inflated; subclasses call it after BaseActivity.onCreate.
	 */
	public ViewGroup addContentLayout(final int resource) {
		LinearLayout content = findViewById(R.id.content);
        if (content != null) {
        	LayoutInflater inflater = getLayoutInflater();
        	
        	// Inflating with attachToRoot false takes layout params from content, and addView
        	// attaches the view.
        	View view = inflater.inflate(resource, content, false);
        	
        	content.addView(view);
		}
        return content;
	}
	
	public void showMessage(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressFragment != null)
					progressFragment.setMessage(message);
			}
			
		});
	}
	
	public void showProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressView.setVisibility(View.VISIBLE);
				
			}
			
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_layout);
		// Must be set before any showProgress or hideProgress call, since their runnables use it.
		progressView = findViewById(R.id.embed_progress_fragment);
		
		// Embed the progress fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        progressFragment = new ProgressFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.embed_progress_fragment, progressFragment);
        ft.commit();
        
        // Only VISIBLE and GONE are acted on; any other stored value leaves the view as inflated.
        if (DataManager.getInstance().getProgress() == View.VISIBLE) {
    		showProgress();
    	}
    	else if (DataManager.getInstance().getProgress() == View.GONE) {
    		hideProgress();
    	}

		showMessage(DataManager.getInstance().getStatusText());

		DataManager.getInstance().listeners.add(statusListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DataManager.getInstance().listeners.size() > 0)
			DataManager.getInstance().listeners.remove(statusListener);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
	protected void onResume() {
    	super.onResume();
    	// Any value other than VISIBLE hides the view, so the view always matches one of the two
    	// states.
    	if (DataManager.getInstance().getProgress() == View.VISIBLE)
    		showProgress();
    	else
    		hideProgress();
    	    	
    }

}
