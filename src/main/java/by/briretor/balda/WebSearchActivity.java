/*
 * Looks up the meaning of a word passed in the launching intent. While a progress dialog is shown,
 * a background task first asks the app's own server for JSON. If that yields nothing, it falls
 * back to a dictionary picked for the word. The result either opens a meaning dialog, or shows a
 * "not found" toast and closes the activity. Pausing without already finishing cancels the task
 * and closes the activity, and a destroyed flag keeps late results away from a dead activity.
 * Requests share one lazily built static HTTP client.
 */
package by.briretor.balda;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import by.briretor.balda.dialogs.DialogMeaningFragment;
import by.briretor.balda.dialogs.DialogSearchProgressFragment;
import by.briretor.webdic.Dictionary;
import by.briretor.webdic.SearchFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebSearchActivity extends FragmentActivity {
	private static final String TAG = WebSearchActivity.class.getSimpleName();
	
	/**
	 * onCreate finishes at once when the launching intent lacks this extra.
	 */
	public static final String EXTRA_WORD = "by.briretor.kingsquare.WORD";	
	
	/**
	 * Both timeouts are in milliseconds and are applied only once, when the shared client is first
	 * built.
	 */
	private static final int TIMEOUT_CONNECTION = 15000;
	private static final int TIMEOUT_SOCKET = 15000;
	private static final String PROGRESS_DIALOG_TAG = "progress_dialog";
	
	private static final String SERVER_HTTP_BASE = "http://" + Consts.SERVER_IP + ":8080";
	private static final String WORD_MEANING_URL = SERVER_HTTP_BASE + 
			"/balda/wordmeaningsjson?find=ByWordEquals&word=";
	
	/**
	 * Shared by every instance of the activity; only getHttpClient creates it.
	 */
	private static HttpClient client;
	
	private String word;
	private SearchTask task;
	/**
	 * Set in onDestroy and checked in onPostExecute, so a result that arrives after destruction
	 * shows no toast or dialog.
	 */
	private boolean isDestroyed = false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		word = getIntent().getStringExtra(WebSearchActivity.EXTRA_WORD);
		if (word == null) {			
			finish();
		} else {
			task = new SearchTask();
			
			// From Honeycomb on, plain execute() runs tasks one at a time on a single thread, so
			// the pool executor is used to let this search run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
			} else {
				task.execute(word);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Leaving the screen abandons the search: the task is cancelled with interruption and the
		// activity closes. This is skipped when the activity is already finishing, so finish is
		// not called twice.
		if (!isFinishing()) {			
			if (task != null) {
				task.cancel(true);
			}
			
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		isDestroyed = true;
	}
	
	/**
	 * Synchronized so that two tasks starting together cannot each build a client.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (client == null) {
			HttpParams httpParameters = new BasicHttpParams();
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
			
			client = new DefaultHttpClient(httpParameters);
		}
		
		return client;
	}
	
	/**
	 * Returns the body, or null on a 404 or any exception. Being static synchronized, it lets only
	 * one request run at a time over the single shared client.
	 */
	private static synchronized String makeGetRequest(String url) {
		String result = null;		
		InputStream in = null;
		
		try {
			HttpGet request = new HttpGet(url);
			request.addHeader("Accept", "application/json");
			
			HttpResponse response = getHttpClient().execute(request);
			// Taken even on a 404 so that closing it releases the shared client's connection.
			in = response.getEntity().getContent();
			
			// if not 404
			if (response.getStatusLine() == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
				// readLine drops line terminators, so a multi-line body comes back joined into one
				// line; bytes are decoded with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				
				String str = null;
				while ((str = br.readLine()) != null) {
					sb.append(str);
				}
				
				result = sb.toString();
			}			
		} catch (Exception e) { 
			Log.e(TAG, "can't make request to " + url, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		
		return result;
	}
	
	/**
	 * The word is appended to the URL as it stands. The response must be a JSON object with a
	 * string "meaning". A non-object value (the cast fails), a missing key or a null response all
	 * yield null.
	 */
	private static String findMeaning(String word) {
		String meaning = null;
		String response = makeGetRequest(WORD_MEANING_URL + word);
		
		if (response != null) {
			 try {
				JSONTokener tokenizer = new JSONTokener(response);
				JSONObject node = (JSONObject)tokenizer.nextValue();
				
				meaning = node.getString("meaning");
			 } catch (Exception e) {
				 Log.e(TAG, "can't parse meaning - " + response, e);
			 }
		}
		
		return meaning;
	}
	
	/**
	 * Cancels the running search with interruption and closes the activity.
	 */
	public void onSearchCanceled() {
		if(task != null) {
			task.cancel(true);
		}
		
		finish();
	}
	
	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground returns a meaning or
	 * null, and onPostExecute dismisses the dialog and shows the outcome.
	 */
	private class SearchTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The tag lets onPostExecute find this dialog again through the fragment manager,
			// without a field.
			DialogSearchProgressFragment dialog = new DialogSearchProgressFragment(WebSearchActivity.this);
			dialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);			
		}

		@Override
		protected void onPostExecute(String meaning) {
			// Checking the destroyed flag keeps a finished search from touching the fragment
			// manager of a destroyed activity.
			if (isCancelled() || isDestroyed) {
				return;
			}
			
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
			if (fragment instanceof DialogSearchProgressFragment) {				
				((DialogSearchProgressFragment)fragment).dismiss();
			}
			
			// Any exception from showing the toast or the dialog is swallowed, which leaves the
			// activity as it is.
			try {
				if (meaning == null) {
					Toast.makeText(WebSearchActivity.this, R.string.meaning_not_found, Toast.LENGTH_SHORT).show();				
					WebSearchActivity.this.finish();
				} else {
					DialogMeaningFragment dialog = new DialogMeaningFragment(WebSearchActivity.this, word, meaning);
					dialog.show(getSupportFragmentManager(), "dialog");
				}
			} catch (Exception e) {
				
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String meaning = null;
			
			// Without a word parameter no lookup happens and null is returned.
			if (params != null && params.length >= 1) {
				String word = params[0];			
				
				Log.d(TAG, "searching " + word + " at own server");
				meaning = findMeaning(word);
				
				if (meaning != null) {
					Log.d(TAG, "meaning was found at own server");
				} else {
					Log.d(TAG, "no luck, searching at third-party server");
					
					// A null dictionary means no fallback applies to this word, so the result
					// stays null.
					Dictionary dic = SearchFactory.getDictionary(word);
					if (dic == null) {
						Log.w(TAG, "no dictionary for word " + word);						
					} else {
						try {
							meaning = dic.search(word);
							
							Log.d(TAG, "meaning was found at third-party server: " + meaning);
						} catch (Exception | Error e) {
							Log.e(TAG, "error occured while search");							
						}
					}
				}
			}			
			
			return meaning;
		}
	}

}
