/*
 * Exposes to WebView page script query methods over the RBBMIS_ANALYSIS_THEME table, each
 * answering in two calls. On the first call the cache field is null, so the method starts an
 * AsyncTask that queries the database off the UI thread, and returns null. When the task finishes,
 * onPostExecute stores the JSON or code string in the field and calls a script function. That
 * function is expected to call the same method again, which returns the stored value and clears
 * the field. An optional timeout cancels the task, and then nothing is stored and no script
 * function is called.
 */
package com.mitetia.analyzer.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;

import com.mitetia.analyzer.android.AnalyzerApplication;
import com.mitetia.analyzer.android.WebViewer;
import com.mitetia.analyzer.db.DatabaseHelper;
import com.mitetia.analyzer.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 移动栏目服务，供网页脚本调用
 */
public class MobileColumnService {

	/**
	 * Supplies the application database helper, the cache directory and loadUrl for the script
	 * callbacks.
	 */
	private WebViewer webViewer;
	/**
	 * 专题列表
	 */
	private String themeList;
	/**
	 * 最新发布
	 */
	private String newReport;
	/**
	 * 图组列表
	 */
	private String chartList;
	/**
	 * 图片列表
	 */
	private String imageList;

	public MobileColumnService(WebViewer webViewer) {
		this.webViewer = webViewer;
	}

	/**
	 * Clears the theme and chart caches only; newReport and imageList are cleared by their own
	 * init methods.
	 */
	@JavascriptInterface
	public void init() {
		themeList = null;
		chartList = null;
	}

	@JavascriptInterface
	public String listThemes(final String mobileColumn, final String keyword,final String size,
			int timeout) {
		String result = null;
		// A non-null cache means an earlier background run has finished. The value is handed out
		// once and cleared, so the next call starts a new query.
		if (themeList != null) {
			result = themeList;
			themeList = null;
		} else {
			final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String mobileColumn = params[0];
					String keyword = params[1];
					// size arrives as a string; a non-numeric value makes parseInt throw inside
					// the background task.
					int size = Integer.parseInt(params[2]);
					// A null keyword becomes empty, so the LIKE '%'||''||'%' clause matches every
					// non-null name.
					if(keyword == null){
						keyword = "";
					}
					String result = null;
					DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer
							.getApplication()).getDatabaseHelper();
					
					Cursor cursor = null;
					SQLiteDatabase database = databaseHelper.getReadableDatabase();
					// Column "001" gets a narrower query (source not '6', display type '3') with
					// chart data on each row, limited to size rows. Other columns return every
					// matching row with its display type but no chart data. Both queries match
					// mobileColumn as a substring of MOBILE_COLUMN and sort newest-modified first.
					if("001".equals(mobileColumn)){
						cursor = database
								.query("RBBMIS_ANALYSIS_THEME", new String[] {"THEME_CODE", "THEME_NAME",
										"THEME_SOURCE" }, "THEME_SOURCE <> '6' and THEME_DISPLAY_TYPE = '3' and MOBILE_COLUMN like '%'||?||'%' and THEME_NAME like '%'||?||'%'", new String[]{mobileColumn,keyword},
										null, null, "MODIFY_TIME DESC");
					}else{
						cursor = database
								.query("RBBMIS_ANALYSIS_THEME", new String[] {"THEME_CODE", "THEME_NAME",
										"THEME_SOURCE", "THEME_DISPLAY_TYPE" }, "MOBILE_COLUMN like '%'||?||'%' and THEME_NAME like '%'||?||'%'", new String[]{mobileColumn,keyword},
										null, null, "MODIFY_TIME DESC");
					}
					
					JSONArray dataList = new JSONArray();
					FusionChartService fusionChartService = new FusionChartService(webViewer);
					JSONObject chartData = null;
					int count = 1;
					while (cursor.moveToNext()) {
						if(!"001".equals(mobileColumn)){
							JSONObject data = new JSONObject();
							try {
								String themeCode = cursor.getString(cursor
										.getColumnIndex("THEME_CODE"));
								data.put("themeCode", themeCode);
								String themeName = cursor.getString(cursor
										.getColumnIndex("THEME_NAME"));
								data.put("themeName", themeName);
								String themeSource = cursor.getString(cursor
										.getColumnIndex("THEME_SOURCE"));
								data.put("themeSource", themeSource);
								String themeDisplayType= cursor.getString(cursor
										.getColumnIndex("THEME_DISPLAY_TYPE"));
								data.put("themeDisplayType", themeDisplayType);	
							} catch (Exception e) {
								e.printStackTrace();
							}
							dataList.put(data);	
						}else{
							// count starts at 1 and is raised before each added row. With size 3,
							// rows 1 to 3 are added, and the fourth row sees count 4 and ends the
							// loop.
							if(count > size){
								break;
							}
							count = count+1;
							JSONObject data = new JSONObject();
							try {
								String themeCode = cursor.getString(cursor
										.getColumnIndex("THEME_CODE"));
								data.put("themeCode", themeCode);
								String themeName = cursor.getString(cursor
										.getColumnIndex("THEME_NAME"));
								data.put("themeName", themeName);
								String themeSource = cursor.getString(cursor
										.getColumnIndex("THEME_SOURCE"));
								data.put("themeSource", themeSource);	
								// If fetching chart data fails, the exception is caught and the
								// row is still added with the fields already set.
								chartData = fusionChartService.getChartxml(themeCode,"");
								data.put("chartData", chartData);	
							} catch (Exception e) {
								e.printStackTrace();
							}
							dataList.put(data);	
						}					
					}
					cursor.close();

					result = dataList.toString();
					return result;
				}

				// Runs on the UI thread only after an uncancelled run. The script function depends
				// on the column and is expected to call listThemes again to read themeList.
				protected void onPostExecute(String result) {
					themeList = result;
					if (result != null) {
						if("001".equals(mobileColumn)){
							webViewer.loadUrl("javascript:window.homeView.loadThemes();");
						}else{
							webViewer.loadUrl("javascript:window.columnActivity.loadThemes();");	
						}
					}
				}
			}.execute(mobileColumn,keyword,size);

			if (timeout > 0) {
				// A daemon timer, so a pending timeout does not keep the process alive.
				// cancel(true) has no effect once the task has completed; before completion it
				// prevents onPostExecute and leaves the cache empty.
				Timer timer = new Timer(true);
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						if (asyncTask != null) {
							asyncTask.cancel(true);
						}
					}
				};
				timer.schedule(timerTask, timeout);
			}
		}
		// Null whenever a query was just started rather than a cached result returned.
		return result;
	}

	/**
	 * Uses the same two-call protocol as listThemes, but matches MOBILE_COLUMN exactly, always
	 * requires source not '6' and display type '3', and calls the script function named by
	 * callback with no arguments.
	 */
	@JavascriptInterface
	public String listCharts(String mobileColumnCode,final String size, final String callback, int timeout) {
		String result = null;
		if (chartList != null) {
			result = chartList;
			chartList = null;
		} else {
			final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String mobileColumnCode = params[0];
					int size = Integer.parseInt(params[1]);
					String result = null;					
					DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer
							.getApplication()).getDatabaseHelper();
					Cursor cursor = null;
					SQLiteDatabase database = databaseHelper.getReadableDatabase();
					cursor = database
							.query("RBBMIS_ANALYSIS_THEME", new String[] {"THEME_CODE", "THEME_NAME",
									"THEME_SOURCE" }, "THEME_SOURCE <> '6' and THEME_DISPLAY_TYPE ='3' and MOBILE_COLUMN = ? ", new String[]{mobileColumnCode},
									null, null, "MODIFY_TIME DESC");
					
					JSONArray dataList = new JSONArray();
					FusionChartService fusionChartService = new FusionChartService(webViewer);
					JSONObject chartData = null;					
					int count = 1;
					// moveToNext is tested before the limit, so at most size rows are added. A
					// size of 0 or less yields "[]", which is still non-null and triggers the
					// callback.
					while (cursor.moveToNext() && count <= size) {
						count = count+1;
						JSONObject data = new JSONObject();
						try {
							String themeCode = cursor.getString(cursor
									.getColumnIndex("THEME_CODE"));
							data.put("themeCode", themeCode);
							String themeName = cursor.getString(cursor
									.getColumnIndex("THEME_NAME"));
							data.put("themeName", themeName);
							String themeSource = cursor.getString(cursor
									.getColumnIndex("THEME_SOURCE"));
							data.put("themeSource", themeSource);	
							chartData = fusionChartService.getChartxml(themeCode,"");
							data.put("chartData", chartData);	
						} catch (Exception e) {
							e.printStackTrace();
						}
						dataList.put(data);						
					}
					cursor.close();

					result = dataList.toString();
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					chartList = result;
					if (result != null) {
						webViewer.loadUrl("javascript:" + callback + "();");
					}
				}
			}.execute(mobileColumnCode,size);

			if (timeout > 0) {
				Timer timer = new Timer(true);
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						if (asyncTask != null) {
							asyncTask.cancel(true);
						}
					}
				};
				timer.schedule(timerTask, timeout);
			}
		}
		return result;
	}

	/**
	 * Clears only the latest-report cache used by loadNewReport.
	 */
	@JavascriptInterface
	public void initNewReport() {
		newReport = null;
	}

	/**
	 * Same two-call protocol, but the result is a bare THEME_CODE string for the most recently
	 * modified theme in column '003', not JSON.
	 */
	@JavascriptInterface
	public String loadNewReport(int timeout) {
		String result = null;
		
		if (newReport != null) {
			result = newReport;
			newReport = null;
		} else {
			final AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String themeCode = null;
					String result = null;					
					DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer
							.getApplication()).getDatabaseHelper();
					Cursor cursor = null;
					SQLiteDatabase database = databaseHelper.getReadableDatabase();
					cursor = database
							.query("RBBMIS_ANALYSIS_THEME", new String[] {"THEME_CODE" }, "MOBILE_COLUMN = '003'", new String[]{},
									null, null, "MODIFY_TIME DESC");
					
					// Only the first row of the newest-first cursor is read. With no rows the
					// result stays null, so onPostExecute neither caches nor calls the script.
					if (cursor.moveToNext()) {
	
						try {
							 themeCode = cursor.getString(cursor
									.getColumnIndex("THEME_CODE"));
							 result =themeCode;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					cursor.close();
	
					return result;
				}
	
				protected void onPostExecute(String result) {
					newReport = result;
					if (result != null) {
						webViewer.loadUrl("javascript:window.mainView.loadNewReport();");	
					}
				}
			}.execute();
	
			if (timeout > 0) {
				Timer timer = new Timer(true);
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						if (asyncTask != null) {
							asyncTask.cancel(true);
						}
					}
				};
				timer.schedule(timerTask, timeout);
			}
		}
		return result;
	}

	@JavascriptInterface
	public void initImages() {
		imageList = null;
	}

	/**
	 * Same protocol as listCharts, except that MOBILE_COLUMN is matched as a prefix, rows need a
	 * non-null REPORT_FILE, and each entry carries an imageUrl instead of chart data.
	 */
	@JavascriptInterface
	public String loadImages(String mobileColumnCode,final String size, final String callback, int timeout) {
		String result = null;
		if (imageList != null) {
			result = imageList;
			imageList = null;
		} else {
			final AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String mobileColumnCode = params[0];
					int size = Integer.parseInt(params[1]);
					String result = null;					
					DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer
							.getApplication()).getDatabaseHelper();
					Cursor cursor = null;
					SQLiteDatabase database = databaseHelper.getReadableDatabase();
					cursor = database
							.query("RBBMIS_ANALYSIS_THEME", new String[] {"THEME_CODE", "THEME_NAME",
									"THEME_SOURCE" }, "THEME_SOURCE <> '6' and THEME_DISPLAY_TYPE ='3' and MOBILE_COLUMN like ?||'%' and REPORT_FILE is not null ", new String[]{String.valueOf(mobileColumnCode)},
									null, null, "MODIFY_TIME DESC");
					
					JSONArray dataList = new JSONArray();				
					int count = 1;
					while (cursor.moveToNext() && count <= size) {
						count = count+1;
						JSONObject data = new JSONObject();
						try {
							String themeCode = cursor.getString(cursor
									.getColumnIndex("THEME_CODE"));
							data.put("themeCode", themeCode);
							String themeName = cursor.getString(cursor
									.getColumnIndex("THEME_NAME"));
							data.put("themeName", themeName);
							String themeSource = cursor.getString(cursor
									.getColumnIndex("THEME_SOURCE"));
							data.put("themeSource", themeSource);	
							// imageUrl is omitted when loadImage returns null, for example when
							// writing the file failed.
							String imageUrl  = loadImage(themeCode);
							if(imageUrl != null){
							  data.put("imageUrl", imageUrl);	
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dataList.put(data);						
					}
					cursor.close();

					result = dataList.toString();
					return result;
				}
				
				@Override
				protected void onPostExecute(String result) {
					imageList = result;
					if (result != null) {
						webViewer.loadUrl("javascript:" + callback + "();");
					}
				}
			}.execute(mobileColumnCode,size);

			if (timeout > 0) {
				Timer timer = new Timer(true);
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						if (asyncTask != null) {
							asyncTask.cancel(true);
						}
					}
				};
				timer.schedule(timerTask, timeout);
			}
		}
		return result;
	}

	/**
	 * 连接数据库取图片，写入缓存目录并返回文件地址
	 * 
	 * @param themeCode
	 * @return
	 * @throws NoSuchAlgorithmException 
	 */
	private String loadImage(String themeCode) throws NoSuchAlgorithmException {
		FileOutputStream output = null;
		String imageUrl =null;
		DatabaseHelper databaseHelper = ((AnalyzerApplication) webViewer
				.getApplication()).getDatabaseHelper();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();	
		Cursor cursor = database.query("RBBMIS_ANALYSIS_THEME",
				new String[] { "REPORT_FILE", "THEME_SOURCEID" },
				"THEME_CODE = ?", new String[] { themeCode }, null, null, null);
		while (cursor.moveToNext()) {
			byte[] reportFile = cursor.getBlob(cursor
					.getColumnIndex("REPORT_FILE"));
			if(reportFile == null){
				imageUrl = null;
				break;
			}
			String reportFileMd5 = MD5.md5(reportFile);
			File webResourceDir = new File(webViewer.getCacheDir()
					+ File.separator + "WebResource");
			File dataFileDir = new File(webResourceDir + File.separator
					+ reportFileMd5);
			// An existing directory for the same hash has its files deleted first, so the exists
			// check below is normally false and the file is rewritten on each call.
			if (!dataFileDir.exists()) {
				dataFileDir.mkdirs();
			} else {
				String[] files = dataFileDir.list();
				if (files != null && files.length > 0) {
					deleteSubFile(dataFileDir);
				}
			}
			File dataFile = new File(dataFileDir + File.separator
					+ reportFileMd5 + ".jpg");
			 if (!dataFile.exists()) {
                 try {
                     dataFile.createNewFile();
                     output = new FileOutputStream(dataFile);
                     output.write(reportFile);
                     // Assigned only after a successful write, so an IOException leaves the URL
                     // from an earlier row, or null.
                     imageUrl ="file://"+dataFile.getAbsolutePath();
                 } catch (IOException iox) {
                     iox.printStackTrace();
                 } finally {
                     if (output != null) {
                         try {
                        	 output.close();
                         }catch (IOException e) {
                             e.printStackTrace();
                         }
                     }
                 }
			}
		}
		cursor.close();
		return imageUrl;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 */
	private void deleteFile(File file) {
		// Deletes files recursively but leaves every directory in place, including nested ones.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				deleteFile(f);
			}
		}
	}

	/**
	 * 删除子文件
	 * 
	 * @param dir
	 */
	private void deleteSubFile(File dir) {

		// Removes the files under dir while keeping its subdirectories; an argument that is not a
		// directory is ignored.
		if (dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				deleteFile(f);
			}
		} else {
			return;
		}
	}

}
