/*
 * Hosts one WebView that loads the page named by a string resource and exposes Java objects to its
 * JavaScript under fixed names, so the page drives column, report, theme, user, window, upgrade
 * and system calls. onCreate also starts a local HTTP server rooted in a cache subdirectory and
 * wires UpgradeManager callbacks to a progress dialog that onStart builds, so those callbacks rely
 * on onStart having run before an upgrade starts. onResume checks for updates unless the
 * application-wide deferral flag is set. onDestroy stops the server and closes the shared database
 * helper. The back key walks WebView history before asking whether to exit.
 */
package com.mitetia.analyzer.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mitetia.analyzer.database.DatabaseManager;
import com.mitetia.analyzer.db.DatabaseHelper;
import com.mitetia.analyzer.file.FileManager;
import com.mitetia.analyzer.http.HttpServer;
import com.mitetia.analyzer.http.HttpServerService;
import com.mitetia.analyzer.service.ColumnService;
import com.mitetia.analyzer.service.EmphasisTargetService;
import com.mitetia.analyzer.service.MobileColumnService;
import com.mitetia.analyzer.service.SimpleReportService;
import com.mitetia.analyzer.service.ThemeService;
import com.mitetia.analyzer.service.UserService;
import com.mitetia.analyzer.upgrade.UpdateResult;
import com.mitetia.analyzer.upgrade.UpgradeManager;
import com.google.common.base.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

public class WebViewer extends Activity{
	
	private WebView webView;
		private UserService userService;
		private UpgradeManager upgradeManager;
		private AsyncTask<Void, Void, UpdateResult> checkUpdatesTask;
		private ProgressDialog downloadProgressDialog;
		private HttpServerService httpServerService;
		
	  /**
	   * Casts the Application to the caller's type; clazz only fixes T and is never checked, so
	   * naming the wrong class fails with a ClassCastException where the result is used.
	   */
	  private <T> T getApplication(Class<T> clazz){
		  return (T)getApplication();
	  }
	
	    @SuppressWarnings("deprecation")
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
		setContentView(R.layout.web_viewer);
		
		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Lets pages loaded from file URLs read other file URLs, on top of the JavaScript needed
		// to call the interfaces below.
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to a browser.
			webView.setWebViewClient(new WebViewClient());
			//get progressing message;
			webView.setWebChromeClient(new WebChromeClient());
		userService = new UserService(this);
		String url = getString(R.string.url);
			// Each name becomes a global object in the page's JavaScript, e.g.
			// window.analyzer.exit(); renaming one breaks every script that uses it.
			webView.addJavascriptInterface(new ColumnService(this), "columnService");
			webView.addJavascriptInterface(new EmphasisTargetService(this),
				"emphasisTargetService");
			webView.addJavascriptInterface(new AnalyzerInterface(), "analyzer");
			webView.addJavascriptInterface(new SimpleReportService(this), "simpleReportService");
			webView.addJavascriptInterface(new MobileColumnService(this), "mobileColumnService");
			webView.addJavascriptInterface(new ThemeService(this), "themeService");
			webView.addJavascriptInterface(new WindowService(), "windowService");
			webView.addJavascriptInterface(new UpgradeService(), "upgradeService");
			webView.addJavascriptInterface(new SystemService(), "systemService");
			webView.addJavascriptInterface(userService, "userService");
	        webView.loadUrl(url);
			
			httpServerService = new HttpServerService();
			// The server's root sits inside the cache directory, which SystemService.clearCache
			// wipes; it is stopped in onDestroy.
			httpServerService.startHttpServer(getCacheDir() + File.separator + HttpServer.RESOURCE_DIR);
			
			upgradeManager = new UpgradeManager(this);
			
			// Every UpgradeManager callback touches downloadProgressDialog, which exists only
			// after onStart has run.
			upgradeManager.setPreUpgradeCallback(new Function<Void, Void>(){
				
				@Override
				public Void apply(Void input){
					downloadProgressDialog.setProgress(0);
					downloadProgressDialog.show();
					return null;
				}
				
			});
			
			// Null progress values are ignored; the dialog's maximum is set to 100 in onStart, so
			// values are read as percentages.
			upgradeManager.setProgressUpdateCallback(new Function<Integer, Void>(){
				
				@Override
				public Void apply(Integer input){
					if (input != null) {
						downloadProgressDialog.setProgress(input);
					}
					return null;
				}
				
			});
			
			// input is the path of the downloaded package; ACTION_VIEW with the Android
			// package-archive MIME type hands it to the system installer.
			upgradeManager.setFinishCallback(new Function<String, Void>(){
				
				@Override
				public Void apply(String input){
					downloadProgressDialog.hide();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(input)), "application/vnd.android.package-archive");
					startActivity(intent);
					
					return null;
				}
				
			});
			
			upgradeManager.setCancelCallback(new Function<Void, Void>(){
				
				@Override
				public Void apply(Void input){
					Toast.makeText(WebViewer.this, "已取消更新", Toast.LENGTH_LONG).show();
					downloadProgressDialog.hide();
					
					return null;
				}
				
			});
			
			// After a failed download, the dialog either calls upgrade() again or sets the
			// application-wide deferral flag so later resumes skip checking.
			upgradeManager.setErrorCallback(new Function<Throwable, Void>(){
				
				@Override
				public Void apply(Throwable input){
					Toast.makeText(WebViewer.this, input.getMessage(), Toast.LENGTH_LONG).show();
					downloadProgressDialog.hide();
					
					new AlertDialog.Builder(WebViewer.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage("下载更新失败，是否重试？")
							.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									upgradeManager.upgrade();
								}
								
							})
							.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
								
							    public void onClick(DialogInterface dialog, int which) {
							    	getApplication(AnalyzerApplication.class).setUpgradeDefferred(true);
							    }
							    
							})
							.show();
							
					return null;
				}
				
			});
						  
	}
	
	@Override
		protected void onStart() {
			super.onStart();
			
			// A fresh dialog is built on each start because onStop dismisses the previous one.
			downloadProgressDialog = new ProgressDialog(this);
			downloadProgressDialog.setTitle("下载更新");
			downloadProgressDialog.setIndeterminate(false);
			downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgressDialog.setMax(100);
			// A back-press cancel and the negative button both end in cancelUpgrade, so the
			// download stops however the dialog is closed.
			downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					upgradeManager.cancelUpgrade();
				}
				
			});
			downloadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int which){
					upgradeManager.cancelUpgrade();
				}
				
			});
		}
		
		@Override
		protected void onResume(){
			super.onResume();
		
			// The flag lives in the Application, so deferral survives recreation of this activity
			// for the life of the process.
			if (!getApplication(AnalyzerApplication.class).isUpgradeDefferred()) {
				checkForUpdates(null);
			}
	}
	
		@Override
	    protected void onStop(){
		
		if (downloadProgressDialog != null) {
			// Dismissing on stop keeps the dialog window from outliving the visible activity.
			downloadProgressDialog.dismiss();
		}
		
			super.onStop();
	}
	
	    @Override
	    protected void onDestroy(){
	    	webView.setVisibility(View.GONE);
	    	httpServerService.stopHttpServer();
	    	((AnalyzerApplication)getApplication()).getDatabaseHelper().close();
	    	super.onDestroy();
	    }
		
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean ret = true;
	        if(keyCode == KeyEvent.KEYCODE_BACK){
	            // Goes back only when the current index is 2 or more; at index 0 or 1 the exit
	            // dialog appears instead, so the first history entry is never reached with the
	            // back key.
	            if(webView.copyBackForwardList().getCurrentIndex()>1){
	                webView.goBack();
	            }else{
	                exitApp();
	            }
	        }else{
	            ret = super.onKeyDown(keyCode, event);
	        }
	        // Returning true for the back key consumes it, so the default behaviour of finishing
	        // the activity never runs.
	        return ret;
	    }
	
		public synchronized void loadUrl(String url) {
			webView.loadUrl(url);
		}
	
	private void exitApp() {
		new AlertDialog.Builder(WebViewer.this)
		.setMessage("确定退出统计信息管理分析系统？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stops any running download before the activity finishes.
				upgradeManager.cancelUpgrade();
				finish();
			}
			
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
		private void checkForUpdates(View button) {
			// Allows one check at a time: a task is created only when none exists or the last one
			// finished, so a call while a check is pending or running does nothing.
			if (checkUpdatesTask == null || checkUpdatesTask.getStatus() == AsyncTask.Status.FINISHED) {
				checkUpdatesTask = new AsyncTask<Void, Void, UpdateResult>(){
					@Override
					protected void onPreExecute() {
						Toast.makeText(WebViewer.this, "正在检查更新", Toast.LENGTH_LONG).show();
					}
					
					@Override
					protected UpdateResult doInBackground(Void... params) {
						// The check runs off the UI thread; onPreExecute and onPostExecute run on
						// the UI thread, where toasts and dialogs can be shown.
						return upgradeManager.checkUpdates();
					}

					@Override
					protected void onPostExecute(UpdateResult result) {
						Log.i("upgadeInfo", result.getVersionCode()+":"+result.getVersionName());
						if (result.isSuccess()) {
							try {
								PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
								// Compares the server's version code with the installed one, e.g.
								// remote 12 against installed 11 prompts to update, while 11
								// against 11 takes the else branch.
								if (result.getVersionCode() > packageInfo.versionCode) {
									Log.i("upgrade", "upgrade");
									new AlertDialog.Builder(WebViewer.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage("发现新版本，版本号："+result.getVersionName()+"，是否立即更新？")
									.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											upgradeManager.upgrade();
										}
										
									})
									.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
										
									    public void onClick(DialogInterface dialog, int which) {
									    	getApplication(AnalyzerApplication.class).setUpgradeDefferred(true);
									    }
									    
									})
									.show();
								} else{
									Toast.makeText(WebViewer.this, "未发现新版本", Toast.LENGTH_LONG).show();
									// Being up to date also sets the deferral flag, so later
									// resumes in this process skip the check.
									getApplication(AnalyzerApplication.class).setUpgradeDefferred(true);
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							// On failure the flag stays unset, so the next onResume checks again.
							Toast.makeText(WebViewer.this, result.getMessage(), Toast.LENGTH_LONG).show();
						}
						
					}
					
				};
				checkUpdatesTask.execute();
			}
		}

	    public void reload() {
			// Clearing history first resets the back-stack count that onKeyDown relies on, and the
			// base page is then loaded fresh.
			webView.clearHistory();
	    	webView.loadUrl(getString(R.string.url));
	    }

	    private final class AnalyzerInterface{
		
	    @JavascriptInterface
	    public void exit(){
	    	finish();
	    }
		
	    @JavascriptInterface
	    public String hello(){
	    	return "Hello every one!";
	    }
	    
	    @JavascriptInterface
	    public String readFileAsText(String path){
	    	// Reads the whole file as text in 1024-char chunks and returns null if the path is
	    	// outside the cache, the file is missing or a read fails.
	    	FileReader fileReader = null;
	    	StringWriter stringWriter = null;
	    	try {
	    		char[] buffer = new char[1024];
				// only files in the app's cache are read
				if (!new File(path).getCanonicalPath().startsWith(getCacheDir().getCanonicalPath() + File.separator)) {
					return null;
				}
				fileReader = new FileReader(path);
				stringWriter = new StringWriter();
				int count;
				// read returns -1 at end of file and may fill less than the buffer, so only count
				// chars are copied each time.
				while ((count = fileReader.read(buffer))!= -1) {
					stringWriter.write(buffer, 0, count);
				}
				return stringWriter.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// Close failures are only logged; after a caught exception control reaches the
				// final return of null.
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (stringWriter != null) {
					try {
						stringWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			}
			return null;
	    }
	}	
	    
	    private final class SystemService{
	    	
	    	@JavascriptInterface
	    	public String getVersionName(){
				try {
					PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
					return packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	    		return null;
	    	}
	    	
	    	@JavascriptInterface
	    	public long getCacheSize(){
	    		// Totals the cache directory plus the directory holding the database file; the sum
	    		// is kept in an int and widened to long on return.
	    		int cacheSize = 0;
	    		cacheSize += FileManager.countFileSize(getCacheDir());
	    		cacheSize += FileManager.countFileSize(getDatabasePath(DatabaseHelper.DATABASE_NAME).getParentFile());
	    		return cacheSize;
	    	}
	    	
	    	@JavascriptInterface
	    	public void clearCache(){
	    		// Wiping the cache directory also deletes the HTTP server's resource directory
	    		// beneath it.
	    		FileManager.clearFile(getCacheDir());
	    		DatabaseManager.clearData(getApplication(AnalyzerApplication.class).getDatabaseHelper());
	    	}
	    	
	    }
	    
	    private final class UpgradeService{
			@JavascriptInterface
			public void checkUpdates(){
				// Runs the same single-task check as onResume but ignores the deferral flag, so
				// the page can force a check after the user put it off.
				WebViewer.this.checkForUpdates(null);
			}    	
	    }
	    
	    private final class WindowService{
	    	@JavascriptInterface
	    	public int getDensity(){
	    		DisplayMetrics metrics = new DisplayMetrics();
	    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    		// Returns the screen density in dots per inch, e.g. 160 for mdpi or 320 for xhdpi,
	    		// so the page can scale its layout.
	    		return metrics.densityDpi;
	    	}
	    }
	    
}
