/*
 * Checks a remote XML document for the newest version code and name, and downloads an update APK
 * into a cache folder on external storage. checkUpdates() runs synchronously on the calling thread
 * and returns an UpdateResult rather than throwing. upgrade() starts an AsyncTask that streams the
 * file to disk, publishes percentages and reports its outcome. The outcome goes through whichever
 * optional Guava Function callbacks are set. Callbacks must be set before upgrade(), because each
 * new task copies them when it is created. At most one task runs at a time.
 */
package com.mitetia.analyzer.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.mitetia.analyzer.android.R;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UpgradeManager {

	public static final int DOWNLOAD_UPDATE_PROGRESS = 1;
	public static final int DOWNLOAD_FINISHED = 2;
	public static final int DOWNLOAD_CANCELED = 3;
	public static final int DOWNLOAD_FAILED = 4;

	private Context context;

	private UpgradeTask upgradeTask;

	/**
	 * Stored here and copied into each new task in upgrade(), so changing one affects only
	 * downloads started afterwards.
	 */
	private Function<Void, Void> preUpgradeCallback;
	private Function<Integer, Void> progressUpdateCallback;
	private Function<String, Void> finishCallback;
	private Function<Void, Void> cancelCallback;
	private Function<Throwable, Void> errorCallback;

	public UpgradeManager(Context context) {
		this.context = context;
	}

	/**
	 * Does its network I/O synchronously, so callers run it off the UI thread; success is set only
	 * when a numeric versionCode is found.
	 */
	public UpdateResult checkUpdates() {

		UpdateResult updateResult = new UpdateResult();

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active or connected network no request is made and only the message is filled
		// in.
		if (info != null && info.isConnected()) {
			try {
				String urlStr = context
						.getString(R.string.upgrade_updates_url);
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				conn.connect();

				SAXReader saxReader = new SAXReader();
				// external entities in the downloaded document resolve to nothing
				saxReader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				// The stream is closed in the finally even when parsing throws, and that exception
				// still reaches the outer catch.
				InputStream in = conn.getInputStream();
				Document doc;
				try {
					doc = saxReader.read(in);
				} finally {
					in.close();
				}

				Element rootEle = doc.getRootElement();

				String versionCodeStr = rootEle
						.elementTextTrim("versionCode");
				// A missing element gives null, which becomes "" and then null from tryParse, as
				// does "12a"; "12" gives 12.
				Integer versionCode = Ints.tryParse(Strings.nullToEmpty(versionCodeStr));

				// With no usable version code, success is not set and no message is added.
				if (versionCode != null) {
					String versionName = rootEle
							.elementTextTrim("versionName");

					updateResult.setSuccess(true);
					updateResult.setVersionCode(versionCode);
					updateResult.setVersionName(versionName);
				}
			} catch (Exception e) {
				// Any failure here, such as a bad URL, an I/O error or malformed XML, is logged
				// and turned into the same message instead of propagating.
				Log.e("upgrade", "无法获取更新信息", e);
				updateResult.setMessage("无法获取更新信息");
			}
		} else {
			updateResult.setMessage("网络异常，请检查网络");
		}
		return updateResult;
	}

	public void setPreUpgradeCallback(Function<Void, Void> preUpgradeCallback) {
		this.preUpgradeCallback = preUpgradeCallback;
	}

	public void setProgressUpdateCallback(Function<Integer, Void> progressUpdateCallback) {
		this.progressUpdateCallback = progressUpdateCallback;
	}

	public void setFinishCallback(Function<String, Void> finishCallback) {
		this.finishCallback = finishCallback;
	}

	public void setCancelCallback(Function<Void, Void> cancelCallback) {
		this.cancelCallback = cancelCallback;
	}

	public void setErrorCallback(Function<Throwable, Void> errorCallback) {
		this.errorCallback = errorCallback;
	}

	public void upgrade() {
		// An AsyncTask can execute only once, so a fresh task is built when none exists or the
		// last one finished; calls while one is pending or running are ignored.
		if (upgradeTask == null
				|| upgradeTask.getStatus() == AsyncTask.Status.FINISHED) {
			upgradeTask = new UpgradeTask(context);
			upgradeTask.setPreUpgradeCallback(this.preUpgradeCallback);
			upgradeTask.setProgressUpdateCallback(this.progressUpdateCallback);
			upgradeTask.setFinishCallback(this.finishCallback);
			upgradeTask.setCancelCallback(this.cancelCallback);
			upgradeTask.setErrorCallback(this.errorCallback);
			// onPreExecute runs the pre-upgrade callback on this calling thread before the
			// background work starts.
			upgradeTask.execute();
		}
	}

	public void cancelUpgrade() {
		// Only a RUNNING task is cancelled; passing false means the thread is not interrupted, and
		// the download loop notices through isCancelled() after its current chunk.
		if (upgradeTask != null
				&& upgradeTask.getStatus() == AsyncTask.Status.RUNNING) {
			upgradeTask.cancel(false);
		}
	}

	private class UpgradeTask extends AsyncTask<Void, Integer, DownloadResult> {

		private Context context;

		private Function<Void, Void> preUpgradeCallback;
		private Function<Integer, Void> progressUpdateCallback;
		private Function<String, Void> finishCallback;
		private Function<Void, Void> cancelCallback;
		private Function<Throwable, Void> errorCallback;

		public UpgradeTask(Context context) {
			this.context = context;
		}

		public void setPreUpgradeCallback(Function<Void, Void> preUpgradeCallback) {
			this.preUpgradeCallback = preUpgradeCallback;
		}

		public void setProgressUpdateCallback(Function<Integer, Void> progressUpdateCallback) {
			this.progressUpdateCallback = progressUpdateCallback;
		}

		public void setFinishCallback(Function<String, Void> finishCallback) {
			this.finishCallback = finishCallback;
		}

		public void setCancelCallback(Function<Void, Void> cancelCallback) {
			this.cancelCallback = cancelCallback;
		}

		public void setErrorCallback(Function<Throwable, Void> errorCallback) {
			this.errorCallback = errorCallback;
		}

		@Override
		protected void onPreExecute() {
			callback(this.preUpgradeCallback);
			super.onPreExecute();
		}

		@Override
		protected DownloadResult doInBackground(Void... args) {
			DownloadResult downloadResult = new DownloadResult();

			InputStream in = null;
			FileOutputStream fos = null;
			File apkFile = null;
			try {
				// Target folder is the external storage root plus the directory name from
				// resources.
				String upgradePath = new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append(File.separator)
						.append(context.getString(R.string.upgrade_cache_dir))
						.toString();

				File upgradePathFile = new File(upgradePath);
				// mkdir creates only the last path segment; if it fails, createNewFile below
				// throws and the task ends as an error.
				if (!upgradePathFile.exists()) {
					upgradePathFile.mkdir();
				}

				String apkName = context.getString(R.string.upgrade_apk_name);

				apkFile = new File(upgradePath, apkName);

				// Any earlier file is removed so each download starts from an empty file.
				if (apkFile.exists()) {
					apkFile.delete();
				}
				apkFile.createNewFile();

				String urlStr = context.getString(R.string.upgrade_apk_url);

				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				conn.connect();

				// getContentLength returns -1 when the server sends no length.
				int contentLength = conn.getContentLength();

				in = conn.getInputStream();
				fos = new FileOutputStream(apkFile);

				int fileLength = 0;
				byte[] temp = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = in.read(temp)) > 0) {
					// The running total feeds the percentage: 51200 of 204800 bytes gives
					// 51200*100/204800 = 25, and the 100L keeps the multiply in long so totals
					// past about 21 MB do not overflow int.
					fileLength += len;
					Log.i("length", len + ":" + fileLength + "/" + contentLength);
					// with no length from the server the progress stays unknown
					if (contentLength > 0)
						publishProgress((int) (fileLength * 100L / contentLength));
					fos.write(temp, 0, len);

					// Cancellation is checked only after a chunk is written; breaking leaves the
					// partial file on disk.
					if (isCancelled()) {
						break;
					}
				}

				// A cancelled download reports no file path.
				if (isCancelled()) {
					downloadResult.setResult(DownloadResult.Result.canceled);
				} else {
					downloadResult.setResult(DownloadResult.Result.finished);
					downloadResult.setFilePath(apkFile.getAbsolutePath());
				}

			} catch (Exception e) {
				// Any exception becomes an error result that carries the throwable to the error
				// callback.
				Log.e("upgrade", "下载失败", e);
				downloadResult.setResult(DownloadResult.Result.error);
				downloadResult.setError(e);
			} finally {
				// Each stream is closed on its own, so a failed close is logged without skipping
				// the other.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("upgrade", "", e);
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Log.e("upgrade", "", e);
					}
				}
			}
			return downloadResult;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread with the single percentage published.
			callback(this.progressUpdateCallback, progress[0]);
		}

		@Override
		protected void onPostExecute(DownloadResult downloadResult) {
			switch (downloadResult.getResult()) {
			case error:
				callback(this.errorCallback, downloadResult.getError());
				break;
			case finished:
				callback(this.finishCallback, downloadResult.getFilePath());
				break;
			case canceled:
				callback(this.cancelCallback);
				break;
			default:
				break;
			}
		}

		/**
		 * The platform calls this instead of onPostExecute once cancel was requested, so the
		 * cancel callback fires here and the partial result is ignored.
		 */
		@Override
		protected void onCancelled(DownloadResult downloadResult) {
			callback(this.cancelCallback);
		}

		/**
		 * An unset callback is skipped and yields null.
		 */
		public <F, T> T callback(Function<F, T> callback, F arg) {
			T result = null;
			if (callback != null) {
				result = callback.apply(arg);
			}
			return result;
		}

		/**
		 * Callbacks taking Void are given null as their argument.
		 */
		public <T> T callback(Function<Void, T> callback) {
			return callback(callback, null);
		}
	}

}
