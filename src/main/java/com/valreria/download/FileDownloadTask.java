package com.valreria.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import com.valreria.download.db.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Downloads the first URL argument into a timestamped file and reports through listener; the
 * result is null on success or cancel, otherwise an error text.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private PowerManager.WakeLock wakeLock;

	private ProgressDialog progressDialog;
	File downloadedFile;

	public FileDownloadTask(Context context, ProgressDialog progressDialog) {
		this.context = context;
		this.progressDialog = progressDialog;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(sUrl[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// expect HTTP 200 OK, otherwise report the server's response
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();


			// file name from the current time and the url's extension
			final Calendar c = Calendar.getInstance();
			String ext = DownloadItem.getFileExtension(sUrl[0]);
			String strFileName = c.getTimeInMillis() + ext;

			// The file lands under the shared Pictures directory on external storage, named by the
			// current millisecond, so two downloads in the same millisecond would share a name.
			downloadedFile = new File(Environment.getExternalStorageDirectory()
					+ "/" + Environment.DIRECTORY_PICTURES,
					strFileName);
			downloadedFile.getParentFile().mkdirs();
			output = new FileOutputStream(downloadedFile);

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// stop if the task was cancelled
				if (isCancelled()) {
					// Returning null on cancel still runs the finally block, which closes the
					// output and disconnects.
					input.close();
					return null;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// Any failure, including a bad URL or storage error, becomes the result string, which
			// onPostExecute reports as an error.
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// keep the CPU running while the download is in progress
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				FileDownloadTask.class.getName());
		// Acquired without a timeout; onPostExecute releases it, or onCancelled when the task is
		// cancelled.
		wakeLock.acquire();
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// if we get here, length is known, now set indeterminate to false
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		wakeLock.release();
		progressDialog.dismiss();

		if (result!=null||downloadedFile==null||!downloadedFile.exists()){
			listener.onError();
		}else{
			listener.onDownloaded(downloadedFile);
		}
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		wakeLock.release();
		progressDialog.dismiss();
	}

	/*****************************  call back  **********************************/

	public DownloadListener listener=new DownloadListener() {
		@Override
		public void onDownloaded(File photo) {

		}

		@Override
		public void onError() {

		}
	};

	public interface DownloadListener{
		void onDownloaded(File photo);
		void onError();
	}
}
