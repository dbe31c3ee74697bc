/*
 * Downloads update data from a SOAP service and saves it locally. downLoadUpdateData stores the
 * credentials and gets the application's DatabaseHelper. It then builds an encoded XML request,
 * filling it from a matching DOWNLOAD_UPDATE_DATA row when one exists, and sends it through
 * StringWsCaller with a callback. On success the reply is decoded and its return/code value is
 * read, then statement lists are run in one write transaction. The fields loginName, password,
 * dbHelper and sqliteDatabase are shared across these steps, so dbHelper must be set before
 * getCallerParamXml runs.
 */
package com.mitetia.analyzer.ws;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mitetia.analyzer.android.AnalyzerApplication;
import com.mitetia.analyzer.db.DatabaseHelper;
import com.mitetia.analyzer.util.XmlMessageEncrypt;
import com.mitetia.analyzer.ws.common.Callback;
import com.mitetia.analyzer.ws.common.StringWsCaller;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** 
 * 下载服务
 */
public class DownLoadDataWsCaller  
{
	/**
	 * loginName and password start as the caller's arguments and may be replaced by the stored row
	 * in getCallerParamXml before they go into the request.
	 */
	private String loginName;
	private String password;
    private Activity activity;
    private DatabaseHelper dbHelper;
    /**
     * Holds whichever handle was opened last: the readable one for the lookup, then the writable
     * one for saving.
     */
    private SQLiteDatabase sqliteDatabase;
	private String url;
    
	/**
	 * Only the activity and endpoint are stored here; database access is resolved later from the
	 * activity's application, which must be an AnalyzerApplication for the cast in
	 * downLoadUpdateData to succeed.
	 */
	public DownLoadDataWsCaller(Activity activity, String url) 
	{
		this.activity = activity;
		this.url = url;
	
	}
	
	// 终端命名空间
    private final static String namespace = "http://203.0.113.10:6188/demo/services/CoreService";
	
    // 终端接口
    private final static String methodName = "downloadDataForMobile";
	
    /**
     * Name of the single SOAP property that carries the encoded request XML.
     */
    private final static String paramName = "xml";
    
	//上次更新时间
	private  String lastUpateTime="1900-01-01 00:00:00";
	
	// 终端识别号
	private  String mobilePhone="13312345678";
	

	
	/**
	* 下载更新数据
	* @param loginName，登录名
	* @param pwd，密码
	*/
	public void downLoadUpdateData (String loginName, String pwd)
	{
		this.loginName = loginName;
		this.password = pwd;
		// Must run before getCallerParamXml, which reads dbHelper to open the database.
		dbHelper = ((AnalyzerApplication) activity.getApplication()).getDatabaseHelper();
		String requestParam = getCallerParamXml();
		
		// onSuccess is invoked from inside CommonWsCaller's try block, so an exception thrown by
		// parseResponeXml is caught there and delivered to onFailure below.
		Callback<String> callback = new Callback<String>() {
            @Override public void onSuccess(String response) throws Exception {
                parseResponeXml(response);
            }
            
            @Override public void onFailure(Throwable e) {
            	Log.e("error", e.getMessage(), e);
				System.out.println ("调用下载更新服务接口失败: " + e.getMessage());
            }
        };
    	
        
        // 60 * 1000 = 60000 is above zero, so CommonWsCaller builds HttpTransportSE with this
        // timeout instead of its default constructor.
        StringWsCaller.callWebService(url, namespace, 
				methodName, paramName, 
				requestParam, 
				callback,
				60 * 1000);
        
	}
	
	/**
	* 获得调用参数XML格式
	* @return XML格式字符串
	*/
	private String getCallerParamXml()
	{
		// 组装要发送到服务器的XML文件
		String xml = "<root identity=\"\" version=\"1.0\">" +
						"<items>" +
							"<item>";
		sqliteDatabase = dbHelper.getReadableDatabase();

		// Looks up a stored row for the current phone and login name; only the first matching row
		// is read.
		Cursor cursor = sqliteDatabase.query("DOWNLOAD_UPDATE_DATA", new String []{"MOBILE_PHONE", "LOGIN_NAME", "PASSWORD"}, "MOBILE_PHONE = ? and LOGIN_NAME = ?", new String []{mobilePhone, loginName}, null, null, null);
		if ((null != cursor) && (cursor.getCount() > 0)){
			// moveToNext moves the cursor from before the first row onto it, which is required
			// before reading any column.
			cursor.moveToNext();
			if ((null == lastUpateTime) || (lastUpateTime.length() < 1))
			{
				lastUpateTime = "1900-01-01 00:00:00";
			}
			// Row values replace the fields, so when a row exists the stored password is sent, not
			// the one passed to downLoadUpdateData.
			mobilePhone = cursor.getString(cursor.getColumnIndex("MOBILE_PHONE"));
			loginName = cursor.getString(cursor.getColumnIndex("LOGIN_NAME"));
			password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
		}
		cursor.close();
		// Repeats the empty-string fallback outside the row branch, so the default timestamp is
		// also applied when no row matched.
		if("".equals(lastUpateTime)){
			lastUpateTime = "1900-01-01 00:00:00";
		}
		// Inside root/items/item the order is lastUpdateTime, mobilePhone, loginname, password;
		// with no matching row these are the default timestamp, the default phone field and the
		// arguments as passed.
		xml += "<lastUpdateTime>"+lastUpateTime+"</lastUpdateTime>";
		xml += "<mobilePhone>"+mobilePhone+"</mobilePhone>";
		xml += "<loginname>"+loginName+"</loginname>";
		xml += "<password>"+password+"</password>";
		// 加入编码
		xml = XmlMessageEncrypt.afterInvoke((xml + "</item></items></root>").trim());
		return xml;
	}
	
	/**
	* 解析返回XML格式数据
	* @param xml 返回XML格式数据
	*/
	@SuppressWarnings("unchecked")
	private void parseResponeXml(String xml) throws Exception
	{
		//解码
		xml = XmlMessageEncrypt.beforeInvoke(xml.trim());
		// Both buffers hold statements separated by ';', which are split and run one by one in the
		// transaction below.
		StringBuffer sql = new StringBuffer();
		StringBuffer updateSql = new StringBuffer();
		// Entry i is bound as the only argument of updateSqls[i], so blobList and updateSql are
		// paired by index.
		List blobList = new ArrayList();
		int code;
		// Any failure in parsing, element lookup or number conversion is rethrown as one parse
		// exception, with the original kept as the cause.
		try{  
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder = factory.newDocumentBuilder();  
			InputSource inputSource = new InputSource(new StringReader(xml));  
			Element XmlDoc = builder.parse(inputSource).getDocumentElement();
			// Takes the first <return> element anywhere below the root, then the first <code>
			// inside it.
			Element root =(Element)XmlDoc.getElementsByTagName("return").item(0);
			NodeList nodeList = root.getElementsByTagName("code");
			Element _codeXML = (Element)nodeList.item(0);
			// The text must be a decimal integer: "0" gives 0, while a value such as "ok" makes
			// parseInt throw into the catch below.
			code = Integer.parseInt(_codeXML.getTextContent());
		}catch(Exception e){
			throw new Exception("解析下载更新报文出错!", e);
		}
		try
		{
			// There is only a default branch, so every code value takes the save path.
			switch (code)
			{
				default:
					//保存更新的数据
					sqliteDatabase = dbHelper.getWritableDatabase();
					sqliteDatabase.beginTransaction();
					// split(";") drops trailing empty strings, and the empty check skips blanks
					// between consecutive semicolons; for example "A;;B;" gives ["A","","B"] and
					// runs A then B.
					String []sqls = sql.toString().split(";");
					for(int i=0;i<sqls.length;i++){
						if(!"".equals(sqls[i])){
							sqliteDatabase.execSQL(sqls[i]);
							System.out.println(sqls[i]);
						}
					}
					Object []args = new Object[1];
					String []updateSqls = updateSql.toString().split(";");
					// The loop length comes from blobList, so updateSqls needs at least that many
					// entries.
					for(int i=0;blobList!=null&&i<blobList.size();i++){
						byte[] b=(byte[]) blobList.get(i);
						args[0] = b;
						if(!"".equals(updateSqls[i])){
							sqliteDatabase.execSQL(updateSqls[i],args);
						}
						
					}
					
					// Marking success before endTransaction is what makes the transaction commit
					// rather than roll back.
					sqliteDatabase.setTransactionSuccessful();
					sqliteDatabase.endTransaction();
					break;
			}
		} catch (Exception e) {
			Log.e("Error", "保存更新出错:" + e.getMessage(), e);
			throw new Exception("保存更新出错!", e);
		}
	}
}
