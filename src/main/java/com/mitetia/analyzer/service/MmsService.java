/*
 * Reads the device's SMS and MMS inboxes, newest first, and returns the messages whose body or
 * subject starts with a bracketed tag, wrapped as RbbmisSms items. getRbbmisSms chooses the SMS or
 * MMS path. Each path marks a message as seen by writing the "foresee" marker back into the
 * provider: service_center for SMS, and m_cls plus exp for MMS. It then reports state 1 for
 * messages that were already marked and 0 for messages marked during this call. Filter 2 relies on
 * the date-descending order and stops scanning at the first tagged message that is already marked.
 */
package com.mitetia.analyzer.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.mitetia.analyzer.entity.RbbmisSms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MmsService {
	private final String FILE_TYPE ="text/plain";
	private final String TAG = "MMSService";
	private final Uri SMS_URI_INBOX = Uri.parse("content://sms/inbox");
	private final Uri CONTENT_URI = Uri.parse("content://mms/inbox");
	private final Uri CONTENT_URI_PART = Uri.parse("content://mms/part");
	/**
	 * Marker written into provider columns to record that a message has been handled. It is
	 * compared with equals, so any other value, including null, counts as unread.
	 */
	private final String FORESEE_COLUMN_MCKS = "foresee";
	/**
	 * Stored in the MMS exp column together with the marker; an MMS row counts as read only when
	 * both match.
	 */
	private final int HASREED = 0;
	
	/**
	 * Instance state set when an MMS row has at least one matching text part; it is reset at the
	 * start of each row in getMmsContent.
	 */
	private boolean isHas = false;
	
	public MmsService(){
		
	}

	/**
	 *获取所有短信消息记录
	 * @param isMessageRead 0-获取全部 1-获取已读 2-获取未读
	 * */
	public List<RbbmisSms> getRbbmisSms(Context context,int Type,String Symbal,int isMessageRead){
		List<RbbmisSms> list = new ArrayList<RbbmisSms>(); 
		// Type 1 reads SMS and 2 reads MMS; any other value falls through and returns the empty
		// list.
		switch(Type){
		case 1:
			list = getSmsContent(context, Symbal, isMessageRead);
			break;
		case 2:
			list = getMmsContent(context,Symbal,isMessageRead);
			break;
		}
		return list;
	}

	/**
	 *获取彩信组件
	 * @param isMessageRead 0-获取全部 1-获取已读 2-获取未读
	 * */
	public List<RbbmisSms> getMmsContent(Context context,String Symbal,int isMessageRead)  
	{
		Cursor cr = null;
		try
		{
			// 获取手机内部彩信
			cr = context.getContentResolver().query(CONTENT_URI, null, null,null,"date desc");
		}catch(Exception e)
		{
			Log.e(TAG,e.getMessage());
			// A failing query yields an empty list rather than an exception.
			return new ArrayList<RbbmisSms>();
		}
		List<RbbmisSms> list = new ArrayList<RbbmisSms>();
		while(cr.moveToNext())
		{
			isHas = false;
			String cls = cr.getString(cr.getColumnIndex("m_cls"));
			int expStatus = cr.getInt(cr.getColumnIndex("exp"));
			String subValue = cr.getString(cr.getColumnIndex("sub"));
			String symbalStr = "";
			// Only the first four characters of the subject are compared, so the tag can match
			// only when Symbal has two characters: Symbal "AB" gives "[AB]", which has length 4,
			// and a longer Symbal never matches.
			if(subValue != null && subValue.length() >= 4){
				symbalStr = subValue.substring(0,4);
			}
			
			if(symbalStr.equals("["+Symbal+"]")){
				// 列表按时间倒序，遇到第一条已读彩信即停止
				if(isMessageRead == 2 && cls != null && (cls.equals(FORESEE_COLUMN_MCKS) && expStatus == HASREED)){
					break;
				}
				// Filter 1 skips rows that lack the read marker but keeps scanning the rest of the
				// inbox.
				if(isMessageRead == 1 && !(cls != null && (cls.equals(FORESEE_COLUMN_MCKS) && expStatus == HASREED))){
					continue;
				}
				RbbmisSms sml = new RbbmisSms();
				StringBuilder sb = new StringBuilder();  
				int id = cr.getInt(cr.getColumnIndex("_id"));
				// Parts are tied to their message through the mid column, which holds the
				// message's _id.
				String selectionPart = "mid="+id;
				Cursor curPart = context.getContentResolver().query(CONTENT_URI_PART,
						null,selectionPart, null, null);
				while(curPart.moveToNext())
				{
					// Part columns are read by position here (3 for the content type, 12 and 13
					// below), so this depends on the provider's column order.
					String contentType = curPart.getString(3);
					int partID = curPart.getInt(curPart.getColumnIndex("_id"));
					String name = curPart.getString(curPart.getColumnIndex("name"));
					String fileType = null;
					// The last three characters of the part name serve as its extension, e.g.
					// "note.sms" gives "sms"; names of three characters or fewer are skipped.
					if(name != null && name.length() > 3){
						fileType = name.substring(name.length()-3,name.length());
					}else
						continue;
					
					if(contentType.equals(FILE_TYPE) && (fileType.equals("sms")||fileType.equals("SMS")))
					{
						String curPartID = partID+"";
						Uri curPartUri = Uri.parse("content://mms/part/"+curPartID);
						isHas = true;
						
						// When column 12 is null, the text is taken directly from column 13;
						// otherwise the part's content is streamed from its own part URI.
						if(curPart.getString(12) == null){
							sb.append(curPart.getString(13));
						}else{
							InputStream is = null;
							try {
								is = context.getContentResolver().openInputStream(curPartUri);
								if (is != null){
									BufferedReader reader = new BufferedReader(
											new InputStreamReader(is, "UTF-8"));
									// readLine drops line breaks, so multi-line text is joined
									// with no separator.
									String temp = reader.readLine();
									while (temp != null){
										sb.append(temp);
										temp = reader.readLine();
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
								Log.v(TAG,"读取附件异常"+e.getMessage());
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
										Log.v(TAG,"读取附件异常"+e.getMessage());
									}
								}
							}
						}
						
						continue;
					}
				}
				curPart.close();
				// Tagged messages without a matching .sms text part are left out of the result and
				// are not marked.
				if(isHas){
					if(FORESEE_COLUMN_MCKS.equals(cls)&&(expStatus == HASREED)){
						sml.setState(1);
					}else{
						// 标记为已读
						ContentValues values = new ContentValues();
						int id_value = cr.getInt(cr.getColumnIndex("_id"));
						values.put("m_cls", FORESEE_COLUMN_MCKS);
						values.put("exp", HASREED);
						context.getContentResolver().update(CONTENT_URI, 
							values, "_id=?", new String[] {id_value+""});  
							// State 0 tells the caller the message was unread before this call;
							// the update runs while the inbox cursor is still open.
							sml.setState(0);
					}
					sml.setSubject(subValue);
					sml.setContent(sb.toString());
					list.add(sml);
				}
				
			}
		}
			cr.close();
			return list;	
		}

		/**
		 *获取短信内容
		 * @param isMessageRead 0-获取全部 1-获取已读 2-获取未读
		 * */
		public List<RbbmisSms> getSmsContent(Context context,String Symbal,int isMessageRead) {
			List<RbbmisSms> list = new ArrayList<RbbmisSms>();;
			
			Cursor cr = null;
			try
			{
				// 获取手机内部短信
				cr = context.getContentResolver().query(SMS_URI_INBOX, null, null,null,"date desc");
			}catch(Exception e)
			{
				Log.e(TAG,e.getMessage());
				return list;
			}
			while(cr.moveToNext()){
				String message = cr.getString(cr.getColumnIndex("body"));
				String serviceCenter = cr.getString(cr.getColumnIndex("service_center"));
				String id = cr.getString(cr.getColumnIndex("_id"));
				// Bodies shorter than four characters cannot carry the tag and are ignored.
				if(message != null && message.length() >= 4){
					String symbalStr = message.substring(0,4);
					
					if(symbalStr.equals("["+Symbal+"]")){
						// 列表按时间倒序，遇到第一条已读短信即停止
						if(isMessageRead == 2 && serviceCenter != null && serviceCenter.equals(FORESEE_COLUMN_MCKS)){
							break;
						}
						if(isMessageRead == 1 && !FORESEE_COLUMN_MCKS.equals(serviceCenter)){
							continue;
						}
						
						RbbmisSms sml = new RbbmisSms();
						sml.setContent(message);
						
						// Unmarked messages are reported as state 0 and then marked by overwriting
						// service_center, so a later call reports them as state 1.
						if(!FORESEE_COLUMN_MCKS.equals(serviceCenter)){
							sml.setState(0);
							
							// 标记为已读
							ContentValues values = new ContentValues();
							values.put("service_center", FORESEE_COLUMN_MCKS);
							context.getContentResolver().update(SMS_URI_INBOX, 
								values, "_id=?", new String[] {id+""}); 
							
						}else
							sml.setState(1);
						
						list.add(sml);
					}
				}
			}
			cr.close();
			return list;
		}
}
