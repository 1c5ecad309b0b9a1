/*
 * Runs one HTTP GET on a background thread and posts the outcome to a ResponseListener on the
 * thread that built the task. Callers construct the task, optionally call setListener, then call
 * execute. When the dialog flag is true, the constructor shows a LoadingDialog right away.
 * Callbacks then use the overloads that carry the dialog, so closing it is left to the listener.
 * The public success and error codes are echoed back so one listener can tell callers apart.
 */
package com.valreria.register.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.api.http.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestTask implements Runnable {
	Context context;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper. The task must therefore
	 * be built on a thread with a Looper, usually the main thread, and every callback runs there.
	 */
	Handler _handler = new Handler();
	String _url;
	public int _errorCode = -1;
	public int _successCode = 0;
	ExecutorService executor;
	Boolean _isDialog = false;
	LoadingDialog _dialog;
	/**
	 * Starts as a no-op listener, so posted callbacks never hit a null reference when setListener
	 * is not called.
	 */
	public ResponseListener _listener = new ResponseListener() {
		@Override
		public void onResult(String result, int successCode) {

		}

		@Override
		public void onError(Exception ex, int errorCode) {

		}

		@Override
		public void onResult(String result, int successCode, LoadingDialog dialog) {

		}

		@Override
		public void onError(Exception ex, int errorCode, LoadingDialog dialog) {

		}
	};

	public HttpRequestTask(Context context, String url, Boolean dialog) {
		this.context = context;
		this._url = url;
		this._isDialog = dialog;
		if (dialog) {
			// With dialog true, the context must be an Activity or this cast throws. The dialog is
			// shown before execute is called.
			this._dialog = new LoadingDialog((Activity) context);
			this._dialog.setMessage("\u0686\u0646\u062f \u0644\u062d\u0638\u0647 \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...");
			this._dialog.setCanceledOnTouchOutside(false);
			this._dialog.show();
		}
	}

	public void execute() {
		//This method will start the thread
		executor = Executors.newFixedThreadPool(1);
		executor.submit(this);
		executor.shutdown();
	}

	public void run() {
		//Perform this operation in a separate thread since it could take a while
		Log.i("hami", "myUrl: " + _url);
		// Every path through the try or catch below sets this flag again. Only its final value
		// decides whether onResult is posted.
		Boolean error = true;
		//Check status, if available to continue.
		if (NetworkUtils.isNetworkAvailable(context)) {
			error = false;
		} else {
			error = true;
		}

		StringBuffer sb = new StringBuffer();

		//Read the response body
		try {
			URL url = new URL(_url);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Only status 200 counts as success. Any other status posts onError with a null
			// exception and the error code.
			if (con.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				int read;
				// Reads one char at a time through a reader that uses the platform default
				// charset, and builds the whole body in memory.
				while ((read = in.read()) != -1) {
					sb.append((char) read);
				}
				error = false;
			} else {
				error = true;
				_handler.post(new Runnable() {

					@Override
					public void run() {
						if (_isDialog) {
							_listener.onError(null, _errorCode, _dialog);
						} else {
							_listener.onError(null, _errorCode);
						}
					}
				});
			}
			con.disconnect();


		} catch (final Exception e) {
			// Report the failure to the listener
			error = true;
			// On any exception, onError gets the exception itself. Error and success are exclusive
			// because error stays true here.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("hami", "Async Catch Error: " + e);
					if (_isDialog) {
						_listener.onError(e, _errorCode, _dialog);
					} else {
						_listener.onError(e, _errorCode);
					}
				}
			});


		}
		// The body buffer is read on the Handler thread only after this background thread has
		// finished appending to it.
		if (!error) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					if (_isDialog) {
						_listener.onResult(sb.toString(), _successCode, _dialog);
					} else {
						_listener.onResult(sb.toString(), _successCode);
					}
				}
			});
		}


	}

	public void setListener(ResponseListener listener) {
		this._listener = listener;
	}

	/**
	 * The two-argument methods are used when no dialog was requested, and the three-argument ones
	 * when it was. An implementation must handle whichever pair matches the flag.
	 */
	public interface ResponseListener {
		void onResult(String response, int successCode);

		void onError(Exception ex, int errorCode);

		void onResult(String response, int successCode, LoadingDialog dialog);

		void onError(Exception ex, int errorCode, LoadingDialog dialog);
	}
}
