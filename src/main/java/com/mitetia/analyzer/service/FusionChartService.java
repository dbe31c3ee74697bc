/*
 * Turns an analysis theme's stored data into chart XML, and unpacks the theme's stored data file
 * into viewable HTML. getChartxml takes the data XML, from its argument or from the theme's
 * DATA_FILE blob. It loads the chart set, its targets and extension properties from SQLite, and
 * builds the chart XML through parseDataToFusionChartXml, which hands the body to
 * addFusionCharPigData or addFusionCharData. It then returns the XML with a chart name and an MD5
 * id. Every query reaches the database through the Activity's Application cast to
 * AnalyzerApplication. decodeDataFileByThemeCode writes the same blob to a zip in the cache,
 * unzips it into a per-source folder and rewrites one .html file.
 */
package com.mitetia.analyzer.service;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mitetia.analyzer.android.AnalyzerApplication;
import com.mitetia.analyzer.db.DatabaseHelper;
import com.mitetia.analyzer.db.entity.RbbmisAnalysisCharSExt;
import com.mitetia.analyzer.db.entity.RbbmisAnalysisCharSet;
import com.mitetia.analyzer.db.entity.RbbmisAnalysisCharTExt;
import com.mitetia.analyzer.db.entity.RbbmisAnalysisCharTarget;
import com.mitetia.analyzer.util.MD5;
import com.mitetia.analyzer.util.RbbmisConstant;
import com.mitetia.analyzer.util.ZIPUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FusionChartService {
	
	/**
	 * Shared by all instances and filled once by the static block. It maps a "dimension|type" key
	 * to the chart name that getChartxml returns as flashName. Some values end in ".swf" and
	 * others do not; the stored text is returned unchanged.
	 */
	public static Map flashMap = new HashMap();
	
	/**
	 * 先保持需要存放的信息<br />
	 * <ul><li>WIDTH:FlASH的宽度</li>
	 * 		<li>HEIGHT:FLASH的高度</li>
	 * 		<li>FLASHNAME:FLASH的名称</li>
	 * 		<li>DATA:FLASH的数据</li>
	 * 		<li>ID:FlASH的ID MD5算法</li></ul>
	 */
	
	private Activity activity;
	
	static{
		// The key is the chart set's dimension and type joined by "|". For example, dimension 1
		// and type 2 give "1|2", which yields "Pie2D". A combination not listed here makes get
		// return null.
		flashMap.put("1|1", "MSColumn2D"); //2D 分组柱形图
		flashMap.put("2|1", "MSColumn3D"); //3D 分组柱形图 
		flashMap.put("1|2", "Pie2D"); 	   //2D 饼图 
		flashMap.put("2|2", "Pie3D");	   //3D 饼图
		flashMap.put("1|3", "MSLine"); 	   //2D 分组折线图 
		flashMap.put("2|3", "MSCombi3D");  //分组折线图
		flashMap.put("1|4", "Scatter");    //2D 散点图
		flashMap.put("2|4", "Bubble");	   //3D 气泡图
		flashMap.put("1|5", "MSArea");	   //2D 面积图
		flashMap.put("2|5", "MSCombi3D");  //3D 面积图
		flashMap.put("1|6", "MSCombiDY2D");//混合图
		flashMap.put("2|6", "MSCombi3D");
		flashMap.put("1|7", "AngularGauge.swf"); //矩阵仪表盘
		flashMap.put("2|7", "AngularGauge.swf");
		flashMap.put("1|9", "MSBar2D.swf"); //2D分组条型图
		flashMap.put("2|9", "MSBar3D.swf");//3D分组条型图 
	} 
	
	/**
	 * Every database method and decodeDataFileByThemeCode go through this activity. Its
	 * Application must be an AnalyzerApplication, or the casts below throw ClassCastException.
	 */
	public FusionChartService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 
	 * @param themeCode
	 * @param xml
	 * @return JSONObject
	 */
	public JSONObject getChartxml(String themeCode, String xml){
		// Any exception is printed and swallowed. The object is returned with whatever keys were
		// put before the failure, so it can be empty. Width and height are stored as strings.
		JSONObject fushionChart = new JSONObject();
		String dataXml = xml;
		int width = 0;
		int height = 0;
		String flashName = "";
		try {
			String data = "";
			String id = null;	
			/**
			 * 传入的xml为空时，从数据库中得到数据
			 */
			if("".equals(xml.trim())){
				dataXml = getDataXmlByThemeCode(themeCode);
			}
			
			if (!"".equals(dataXml)) {
				// When no chart set row exists for the theme, chartSet is null. The next call then
				// throws into the catch, and none of the five keys are put.
				RbbmisAnalysisCharSet chartSet = getChartSetByThemeCode(themeCode);
				width = chartSet.getCharWidth(); 
				height = chartSet.getCharHeight();
				List list = getChartSetOfTargetByChartSetId(chartSet.getCharSetId());
				// The targets arrive sorted by CHART_TARGET_TYPE ascending, and that order fixes
				// the dataset order in the chart XML.
				RbbmisAnalysisCharTarget[] chartTargets = (RbbmisAnalysisCharTarget[])list.toArray(new RbbmisAnalysisCharTarget[0]);
				
				flashName = (String) flashMap.
					get(chartSet.getChartDimension()+"|"+chartSet.getChartType());
				
				// For a 3D complex chart, the name is replaced only when every target has type 1
				// or 3. For example, targets typed 1, 3, 3 give "MSColumn3DLineDY.swf", while one
				// target of type 2 keeps the mapped name. With no targets the flag stays true, so
				// the name is also replaced.
				if(chartSet.getChartDimension() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_DIMENSION_3D && chartSet.getChartType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_COMPLEX){
					boolean isMSColumn3DLineDY = true;
					for (int i = 0; i < chartTargets.length; i++) {
						String chartTargetType = String.valueOf(chartTargets[i].getChartTargetType());
						//双轴图，条形图加点线图
						if(!chartTargetType.equals("1") && !chartTargetType.equals("3")){
							isMSColumn3DLineDY = false;
						}
					}
					if(isMSColumn3DLineDY){
						flashName = "MSColumn3DLineDY.swf";
					}
				}
				
				data = parseDataToFusionChartXml(dataXml,chartSet,chartTargets);
				// The id is the MD5 of the generated XML, so identical chart output always gets
				// the same id.
				id = MD5.md5(data);
			}
			fushionChart.put("width", width + "");
			fushionChart.put("height", height + "");
			fushionChart.put("flashName", flashName);
			fushionChart.put("data", data);
			fushionChart.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fushionChart;
	}
	
	/**
	 * 根据主题CODE从数据库读取数据文件
	 * @param themeCode
	 * @return
	 * @throws Exception
	 */
	public String getDataXmlByThemeCode(String themeCode) throws Exception{
		// The result always begins with this declaration. Each matching row's blob is decoded as
		// UTF-8 and appended, so several rows are concatenated, and no rows leave only the
		// declaration.
		String xml = "<?xml version='1.0' encoding='UTF-8'?>";
		DatabaseHelper databaseHelper = ((AnalyzerApplication)activity
				.getApplication()).getDatabaseHelper();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		Cursor cursor = database.query("RBBMIS_ANALYSIS_THEME"
						, new String[]{"DATA_FILE"}, "THEME_CODE = ?"
						, new String[]{themeCode}, null, null, null); 
		
		while(cursor.moveToNext()){
			//读取数据文件
			byte[] b =cursor.getBlob(cursor.getColumnIndex("DATA_FILE"));
			if(b != null){
				xml += new String(b,"UTF-8");
			}
		}
		cursor.close();
		return xml;
	}
	
	/**
	 * 通过主题CODE得到图表集对象
	 * @param themeCode
	 * @return RbbmisAnalysisCharSet
	 */
	public RbbmisAnalysisCharSet getChartSetByThemeCode(String themeCode){
		// Returns null when the theme has no chart set row. With several rows, each row overwrites
		// every field, so the last row read wins.
		RbbmisAnalysisCharSet charSet = null;
		DatabaseHelper databaseHelper = ((AnalyzerApplication)activity
				.getApplication()).getDatabaseHelper();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		Cursor cursor = database.query("RBBMIS_ANALYSIS_CHAR_SET"
						,null, "THEME_CODE = ?"
						, new String[]{themeCode}, null, null, null); 

		if(cursor.getCount() > 0){
			charSet = new RbbmisAnalysisCharSet();
			while(cursor.moveToNext()){
				charSet.setThemeCode(themeCode);
				
				String charSetId = cursor.getString(cursor.getColumnIndex("CHAR_SET_ID"));
				charSet.setCharSetId(charSetId);
				
				String charName = cursor.getString(cursor.getColumnIndex("CHAR_NAME"));
				charSet.setCharName(charName);
				
				int charWidth = cursor.getInt(cursor.getColumnIndex("CHAR_WIDTH"));
				charSet.setCharWidth(charWidth);
				
				int charHeight = cursor.getInt(cursor.getColumnIndex("CHAR_HEIGHT"));
				charSet.setCharHeight(charHeight);
				
				int charItemType = cursor.getInt(cursor.getColumnIndex("CHAR_ITEM_tYPE"));
				charSet.setCharItemType(charItemType);
				
				String charItem = cursor.getString(cursor.getColumnIndex("CHAR_ITEM"));
				charSet.setCharItem(charItem);
				
				int isTakeData = cursor.getInt(cursor.getColumnIndex("IS_TAKE_DATA"));
				charSet.setIsTakeData(isTakeData);
				
				String XAxisName = cursor.getString(cursor.getColumnIndex("X_AXIS_NAME"));
				charSet.setXAxisName(XAxisName);
				
				String YPAxisName = cursor.getString(cursor.getColumnIndex("Y_P_AXIS_NAME"));
				charSet.setYPAxisName(YPAxisName);
				
				String YSAxisName = cursor.getString(cursor.getColumnIndex("Y_S_AXIS_NAME"));
				charSet.setYSAxisName(YSAxisName);
				
				String charSubName = cursor.getString(cursor.getColumnIndex("CHAR_SUB_NAME"));
				charSet.setCharSubName(charSubName);
				
				int chartType = cursor.getInt(cursor.getColumnIndex("CHART_TYPE"));
				charSet.setChartType(chartType);
				
				int chartDimension = cursor.getInt(cursor.getColumnIndex("CHART_DIMENSION"));
				charSet.setChartDimension(chartDimension);
				
				String createTime = cursor.getString(cursor.getColumnIndex("CREATE_TIME"));
				charSet.setCreateTime(createTime);
				
				String modifyTime = cursor.getString(cursor.getColumnIndex("MODIFY_TIME"));
				charSet.setModifyTime(modifyTime);
				
			}
		}
		cursor.close();
		return charSet;
	}
	
	/**
	 * 得到所有的图表指标
	 * @param chartSetId
	 * @return List charTarget
	 */
	public List getChartSetOfTargetByChartSetId(String chartSetId){
		// Each row becomes one target bound to chartSetId. Rows are ordered by CHART_TARGET_TYPE
		// ascending, which getChartxml and addFusionCharData rely on for dataset order.
		List list = new ArrayList();
		DatabaseHelper databaseHelper = ((AnalyzerApplication)activity
				.getApplication()).getDatabaseHelper();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		Cursor cursor = database.query("RBBMIS_ANALYSIS_CHAR_TARGET"
						,null, "CHAR_SET_ID = ?"
						, new String[]{chartSetId}, null, null, "CHART_TARGET_TYPE ASC"); 

		while(cursor.moveToNext()){
			RbbmisAnalysisCharTarget charTarget = new RbbmisAnalysisCharTarget();
			charTarget.setCharSetId(chartSetId);
			
			String charTargetId = cursor.getString(cursor.getColumnIndex("CHAR_TARGET_ID"));
			charTarget.setCharTargetId(charTargetId);
			
			String charTargetStr = cursor.getString(cursor.getColumnIndex("CHAR_TARGET"));
			charTarget.setCharTarget(charTargetStr);
			
			int chartTargetType = cursor.getInt(cursor.getColumnIndex("CHART_TARGET_TYPE"));
			charTarget.setChartTargetType(chartTargetType);
			
			String parentyaxis = cursor.getString(cursor.getColumnIndex("PARENTYAXIS"));
			charTarget.setParentyaxis(parentyaxis);
			
			String createTime = cursor.getString(cursor.getColumnIndex("CREATE_TIME"));
			charTarget.setCreateTime(createTime);
			
			String modifyTime = cursor.getString(cursor.getColumnIndex("MODIFY_TIME"));
			charTarget.setModifyTime(modifyTime);
					
			list.add(charTarget);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 得到图表集扩展属性信息
	 * @param chartSetId
	 * @return List rbbmisAnalysisCharSExt
	 */
	public List getChartSetExtByChartSetId(String chartSetId){
		// The name/value pairs returned here become extra attributes on the chart element in
		// parseDataToFusionChartXml.
		List list = new ArrayList();
		DatabaseHelper databaseHelper = ((AnalyzerApplication)activity
				.getApplication()).getDatabaseHelper();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		Cursor cursor = database.query("RBBMIS_ANALYSIS_CHAR_S_EXT"
						,null, "CHAR_SET_ID = ?"
						, new String[]{chartSetId}, null, null, null); 

		while(cursor.moveToNext()){
			RbbmisAnalysisCharSExt charSetExt = new RbbmisAnalysisCharSExt();
			charSetExt.setCharSetId(chartSetId);
			
			String propertyName = cursor.getString(cursor.getColumnIndex("PROPERTY_NAME"));
			charSetExt.setPropertyName(propertyName);
			
			String propertyValue = cursor.getString(cursor.getColumnIndex("PROPERTY_VALUE"));
			charSetExt.setPropertyValue(propertyValue);
			
			list.add(charSetExt);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 得到图表指标扩展属性信息
	 * @param chartTargetId
	 * @return
	 */
	public List getChartTargetExtByChartTargetId(String chartTargetId){
		// The name/value pairs returned here become extra attributes on that target's dataset
		// element in addFusionCharData.
		List list = new ArrayList();
		DatabaseHelper databaseHelper = ((AnalyzerApplication)activity
				.getApplication()).getDatabaseHelper();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		Cursor cursor = database.query("RBBMIS_ANALYSIS_CHAR_T_EXT"
						,null, "CHAR_TARGET_ID = ?"
						, new String[]{chartTargetId}, null, null, null); 

		while(cursor.moveToNext()){
			RbbmisAnalysisCharTExt charTargetExt = new RbbmisAnalysisCharTExt();
			charTargetExt.setCharTargetId(chartTargetId);
			
			String propertyName = cursor.getString(cursor.getColumnIndex("PROPERTY_NAME"));
			charTargetExt.setPropertyName(propertyName);
			
			String propertyValue = cursor.getString(cursor.getColumnIndex("PROPERTY_VALUE"));
			charTargetExt.setPropertyValue(propertyValue);
			
			list.add(charTargetExt);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 解析数据文件为FusionChar图表的数据格式
	 */
	public String parseDataToFusionChartXml(String dataXml
			, RbbmisAnalysisCharSet charSet
			,RbbmisAnalysisCharTarget[] charTargets){
		// The output is the declaration plus one chart element. If anything throws, the error is
		// logged and the partly built string is returned.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		try {
			List list = getChartSetExtByChartSetId(charSet.getCharSetId());
			RbbmisAnalysisCharSExt[] charSetExts = 
				(RbbmisAnalysisCharSExt[])list.toArray(new RbbmisAnalysisCharSExt[0]);
			StringBuffer charSExtSb = new StringBuffer();
			// Each extension row is appended verbatim as an attribute. For example, PROPERTY_NAME
			// showValues with PROPERTY_VALUE 1 adds " showValues='1'".
			for (int i = 0; i < charSetExts.length; i++) {
				charSExtSb.append(" ");
				charSExtSb.append(charSetExts[i].getPropertyName());
				charSExtSb.append("='");
				charSExtSb.append(charSetExts[i].getPropertyValue());
				charSExtSb.append("'");
			}
			
			// A pie chart gets only caption, subcaption and extension attributes, and its body
			// comes from addFusionCharPigData. Every other type gets axis attributes and its body
			// from addFusionCharData.
			if(charSet.getChartType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_PIG){ //饼图
				sb.append("<chart caption='"+charSet.getCharName()+"' formatNumberScale='0' ");
				// Optional texts are written only when they are non-null, not blank and not the
				// literal text "null".
				if(charSet.getCharSubName() != null 
						&& charSet.getCharSubName().trim().length() >0
						&& !charSet.getCharSubName().equals("null")){
					sb.append(" subcaption='");
					sb.append(charSet.getCharSubName());
					sb.append("'");
				}
				sb.append(charSExtSb.toString());
				sb.append(">");
				addFusionCharPigData(sb,charSet,charTargets,dataXml);
				sb.append("</chart>");
			}else {
				sb.append("<chart palette='1' caption='"+charSet.getCharName()+"'" +
						"   decimals='2' formatNumberScale='0'");
				if(charSet.getCharSubName() != null 
						&& charSet.getCharSubName().trim().length() >0
						&& !charSet.getCharSubName().equals("null")){
					sb.append(" subcaption='");
					sb.append(charSet.getCharSubName());
					sb.append("'");
				}
				if(charSet.getXAxisName() != null 
						&& charSet.getXAxisName().trim().length() >0
						&& !charSet.getXAxisName().equals("null")){
					sb.append(" xAxisName='");
					sb.append(charSet.getXAxisName());
					sb.append("'");
				}
				// The primary Y axis name is written twice: as yAxisName in double quotes and,
				// below, as PYAxisName. SYAxisName comes from the secondary name.
				if(charSet.getYPAxisName()!= null 
						&& charSet.getYPAxisName().trim().length()>0
						&& !"null".equals(charSet.getYPAxisName())){
					sb.append(" yAxisName=\"");
					sb.append(charSet.getYPAxisName());
					sb.append("\"");
				}
				
				//主次Y轴名称
				String ypAxisName = charSet.getYPAxisName();
				if(ypAxisName != null 
						&& ypAxisName.trim().length() >0
						&& !ypAxisName.equals("null")){
					sb.append(" PYAxisName='");
					sb.append(ypAxisName);
					sb.append("'");
				}
				String ysAxisName = charSet.getYSAxisName();
				if(ysAxisName != null 
						&& ysAxisName.trim().length() >0
						&& !ysAxisName.equals("null")){
					sb.append(" SYAxisName='");
					sb.append(ysAxisName);
					sb.append("'");
				}
				
				sb.append(charSExtSb.toString());
				sb.append(" >");
				addFusionCharData(sb,charSet,charTargets,dataXml);
				sb.append("</chart>");
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "parseDataToFusionChartXml", e);
		}
		return sb.toString();
	}
	
	/**
	 * 饼图数据格式处理
	 * @param sb
	 * @param charSet
	 * @param charTargets
	 * @param dataXml
	 */
	private void addFusionCharPigData(StringBuffer sb,RbbmisAnalysisCharSet charSet
			,RbbmisAnalysisCharTarget[] charTargets
			,String dataXml){
		
		// The data must have this shape. The root's first child node is the items element, with an
		// optional stagevalue attribute. Its children are rows with rowname and rowcode
		// attributes, and each row's children are cells with name and col attributes and a text
		// value. Whitespace before the items element would make the first child a text node
		// without attributes. Any exception is logged and ends the method with only part of the
		// slices appended.
		Log.i("addFusionCharPigData", "");
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			
			InputStream is = new ByteArrayInputStream(dataXml.getBytes("UTF-8"));
			Document document = db.parse(is);
			Element root = document.getDocumentElement();
			
			Node itemsNode = root.getFirstChild(); 
			String stageValue = null;
			Node stageCalueAttribute = itemsNode.getAttributes().getNamedItem("stagevalue");
			if(stageCalueAttribute != null)
				stageValue = stageCalueAttribute.getTextContent().trim();
			// This side effect leaves the stage value, or null, on the chart set for the caller.
			charSet.setStageValue(stageValue);//记录阶段数据
			
			NodeList rowList = itemsNode.getChildNodes(); //rowName的节点
			
			int itemType = charSet.getCharItemType();
			// Only the first target is used. An empty targets array throws into the catch, so no
			// slices are written.
			String charTarget = charTargets[0].getCharTarget();//获得显示指标名
			
			String[] charItems = null;
			// Splits on "|"; for example, "A01|A03" gives ["A01","A03"]. A single entry "null" is
			// treated as no item list.
			if(charSet.getCharItem() != null)
				charItems = charSet.getCharItem().split("\\|");
			if(charItems != null && charItems.length == 1)
				if("null".equals(charItems[0]))
					charItems = null;
			
			for (int i = 0; i < rowList.getLength(); i++) {				
				boolean isShowRow = false;
				Node rowItem = rowList.item(i);
				
				NodeList targetList = rowItem.getChildNodes();
				
				String rowName = rowItem.getAttributes().getNamedItem("rowname").getTextContent().trim();
				String rowCode = "";
				if( rowItem.getAttributes().getNamedItem("rowcode").getTextContent()!= null 
						 )
					rowCode = rowItem.getAttributes().getNamedItem("rowcode").getTextContent();
				
				// Without an item list and with item type other than 2, every row is shown.
				if(itemType != 2 && charItems != null && charItems.length > 0){
					for (int k = 0; k < charItems.length; k++) {
						if(rowCode.equals(charItems[k]) ){
							isShowRow = true ;
							break;
						}
					}
					// With a list in effect, rows whose rowcode is not listed produce no slice.
					if(!isShowRow){
						continue;
					}
				}else
					isShowRow = true;
				
				for (int j = 0; j < targetList.getLength(); j++) {
					Node targetItem = targetList.item(j);
					String name = targetItem.getAttributes().getNamedItem("name").getTextContent()
							.trim();
					String col = targetItem.getAttributes().getNamedItem("col").getTextContent().trim();
					String value = targetItem.getTextContent().trim();
					
					// Item type 2 takes slices from columns: only the row named like the target is
					// used, with one slice per cell whose col is in the item list, labelled by the
					// cell name. Otherwise each shown row gives one slice labelled by its row
					// name. For example, rows R1 and R2 whose target cells hold 5 and 7 give <set
					// label='R1' value='5' /> then <set label='R2' value='7' />.
					if(itemType == 2){
						if(rowName.equals(charTarget)){
							for (int j2 = 0; charItems != null && j2 < charItems.length; j2++) {
								if(targetItem.getAttributes().getNamedItem("col").getTextContent().equals(charItems[j2])){
									sb.append("<set label='"+ name +"' value='"+value+"' />");
								}
							}
						}
					}else{
						if(isShowRow){
							if(col.equals(charTarget)){
								sb.append("<set label='"+ rowName +"' value='"+value+"' />");
							}
						}
					}
				}
			}
			is.close();
		} catch (Exception e) {
			Log.e("addFusionCharPigData", "error",e);
		}
	}
	
	/**
	 * 其他图数据格式处理
	 * @param sb
	 * @param charSet
	 * @param charTargets
	 * @param dataXml
	 */
	@SuppressWarnings("unchecked")
	private void addFusionCharData(StringBuffer sb,RbbmisAnalysisCharSet charSet
			,RbbmisAnalysisCharTarget[] charTargets
			,String dataXml){
		// Item type 1 makes rows the categories, with one dataset per target holding each shown
		// row's value. Any other type makes the listed columns the categories, with one dataset
		// per row that matches a target. Any exception returns silently and leaves sb holding
		// whatever was appended.
		List list = new ArrayList();
		StringBuffer dataSetSb = null;
		int length = charTargets.length;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			
			InputStream is = new ByteArrayInputStream(dataXml.getBytes("UTF-8"));
			Document document = db.parse(is);
			Element root = document.getDocumentElement();
			//配置格式
			Node itemsNode = root.getFirstChild(); 
			
			String stageValue = null;
			// The stage value is read as in addFusionCharPigData, but here an items node without
			// attributes yields null instead of an exception.
			if(itemsNode.getAttributes() != null){
				if(itemsNode.getAttributes().getNamedItem("stagevalue") != null){
					stageValue = itemsNode.getAttributes()
					.getNamedItem("stagevalue").getTextContent().trim();
				}
			}
			charSet.setStageValue(stageValue);//记录阶段数据
		
			NodeList rowList = itemsNode.getChildNodes(); //rowName的节点
			
			// Starts at -1 and rises once per shown row. After the loop it is the index of the
			// last filled slot, which is why the dataset loop below runs up to and including it.
			int rowCount = -1 ;
			int itemType = charSet.getCharItemType();
			String[][] targetValue = null ;
			String[] targetName = null ;
			
			if(itemType == 1){
				String[] chartItems = null;
				//分析得到要显示的复选框
				if(charSet.getCharItem() != null){
					chartItems = charSet.getCharItem().split("\\|");
				}
				if(chartItems != null && chartItems.length == 1)
					if("null".equals(chartItems[0]))
						chartItems = null;	
				int rownum ;
				if(chartItems != null){
					rownum = chartItems.length;
				}else{
					rownum = rowList.getLength();
				}
				// There is one slot per listed item, or per row when no list is given. Shown rows
				// must not outnumber rownum, or the write into targetValue throws and the method
				// returns early.
				targetValue = new String[charTargets.length][rownum];				
				targetName = new String[charTargets.length];
				
				sb.append("<categories>");
				for (int i = 0; i < rowList.getLength() ; i++) {
					boolean isShowRow = false;
					
					Node rowItem = rowList.item(i);
					NodeList targetList = rowItem.getChildNodes();
					
					String rowName = rowItem.getAttributes().getNamedItem("rowname").getTextContent().trim();
					String rowCode = "";
					if(rowItem.getAttributes().getNamedItem("rowcode").getTextContent()!= null)
							rowCode = rowItem.getAttributes().getNamedItem("rowcode").getTextContent();
					
					if(chartItems != null && chartItems.length > 0)
						for (int k = 0; k < chartItems.length; k++) {
							if(rowCode.equals(chartItems[k]) ){
								isShowRow = true ;
								break;
							}
						}
					else
						isShowRow = true;
					if(isShowRow){
						rowCount ++;
						sb.append("<category label='"+rowName+"' />");
						int j = 0;
						for (int j2 = 0; j2 < targetList.getLength(); j2++) {
							Node targetItem = targetList.item(j2);
							
							String name = targetItem.getAttributes().getNamedItem("name").getTextContent().trim();
							String col = targetItem.getAttributes().getNamedItem("col").getTextContent();
							String value = targetItem.getTextContent().trim();
							// Each value and name land in the slot of their target in charTargets,
							// whatever the order of the row's data columns.
							for (int m = 0; m < charTargets.length; m++) {
								String charTarget = charTargets[m].getCharTarget();
								if(col.equals(charTarget)){
									targetValue[m][rowCount] = value;
									targetName[m] = name ;
									j++;
								}
							}
						}
					}
				}
				sb.append("</categories>");
				for (int i = 0; i < charTargets.length; i++) {
					list = getChartTargetExtByChartTargetId(charTargets[i].getCharTargetId());
					RbbmisAnalysisCharTExt[] charSetTExts = 
						(RbbmisAnalysisCharTExt[])list.toArray(new RbbmisAnalysisCharTExt[0]);
					StringBuffer charSetTExtsSb = new StringBuffer();
					for (int j2 = 0; j2 < charSetTExts.length; j2++) {
						charSetTExtsSb.append(" ");
						charSetTExtsSb.append(charSetTExts[j2].getPropertyName());
						charSetTExtsSb.append("='");
						charSetTExtsSb.append(charSetTExts[j2].getPropertyValue());
						charSetTExtsSb.append("'");
					}
					
					// parentYAxis is written only when the trimmed value is non-empty and not
					// "null".
					String pYAxis = charTargets[i].getParentyaxis();
					if(pYAxis != null)
						pYAxis = pYAxis.trim();
					sb.append("<dataset seriesName='");
					sb.append(targetName[i]);
					sb.append("' ");
					if(pYAxis != null  
							&& pYAxis.length()>0 
							&& !pYAxis.equals("null")){
						sb.append(" parentYAxis='");
						sb.append(pYAxis);
						sb.append("' ");
					}
					// The renderAs value follows the target's type. A type matching none of the
					// four constants gets no renderAs attribute.
					if(charTargets[i].getChartTargetType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_COLMUN){
						sb.append(" renderAs ='Column'");
					}else if(charTargets[i].getChartTargetType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_LINE){
						sb.append(" renderAs ='Line'");
					}else if(charTargets[i].getChartTargetType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_SCATTER){
						sb.append(" renderAs ='Scatter'");
					}else if(charTargets[i].getChartTargetType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_AREA){
						sb.append(" renderAs ='Area'");
					}
					sb.append(charSetTExtsSb.toString());
					sb.append(">");
					// Every shown row writes one point, even when empty. A null, empty or "null"
					// value becomes value='', which keeps points aligned with the categories. For
					// example, rowCount 2 writes three sets.
					for (int j = 0; j <=rowCount; j++) {
						String value = targetValue[i][j];
						sb.append(" <set value='");
						if(!"".equals(value) && value != null && !"null".equals(value) )
							sb.append(value);
						sb.append("' />");
					}
					
					sb.append("</dataset>");
				}
			}else{
				sb.append("<categories>");
				dataSetSb = new StringBuffer();
				// This layout needs a non-null item list. A null one throws into the catch.
				// categoryName holds one label per item position.
				String charStr = charSet.getCharItem().trim();
				String[] charItems = charStr.split("\\|");
				String[] categoryName = new String[charItems.length];
				
				for (int i = 0; i < rowList.getLength(); i++) {
					Node rowItem = rowList.item(i);
					
					String rowName = rowItem.getAttributes().getNamedItem("rowname").getTextContent().trim();
					
					//判断是否记录此行数据
					for (int j = 0; j < charTargets.length; j++) {
						String charTarget = charTargets[j].getCharTarget().trim();
						// A target matches its own row by name. A target whose name is the literal
						// 总计 matches every row, so each row gets a dataset for it.
						if(charTarget.equals(rowName) || charTarget.equals("总计")){
							list = getChartTargetExtByChartTargetId(charTargets[j].getCharTargetId());
							RbbmisAnalysisCharTExt[] charSetTExts = 
								(RbbmisAnalysisCharTExt[])list.toArray(new RbbmisAnalysisCharTExt[0]);
							StringBuffer charSetTExtsSb = new StringBuffer();
							for (int j2 = 0; j2 < charSetTExts.length; j2++) {
								charSetTExtsSb.append(" ");
								charSetTExtsSb.append(charSetTExts[j2].getPropertyName());
								charSetTExtsSb.append("='");
								charSetTExtsSb.append(charSetTExts[j2].getPropertyValue());
								charSetTExtsSb.append("'");
							}
							
							NodeList targetList = rowItem.getChildNodes();
							String pYAxis = charTargets[j].getParentyaxis();
							if(pYAxis != null)
								pYAxis = pYAxis.trim();
							dataSetSb.append("<dataset seriesName='");
							dataSetSb.append(rowName);
							dataSetSb.append("' ");
							if(pYAxis != null  
									&& pYAxis.length()>0 
									&& !pYAxis.equals("null")){
								dataSetSb.append(" parentYAxis='");
								dataSetSb.append(pYAxis);
								dataSetSb.append("' ");
							}
							if(charTargets[j].getChartTargetType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_COLMUN){
								dataSetSb.append(" renderAs ='Column'");
							}else if(charTargets[j].getChartTargetType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_LINE){
								dataSetSb.append(" renderAs ='Line'");
							}else if(charTargets[j].getChartTargetType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_SCATTER){
								dataSetSb.append(" renderAs ='Scatter'");
							}else if(charTargets[j].getChartTargetType() == RbbmisConstant.ANALYSIS_THEME_DISPLAY_CHART_AREA){
								dataSetSb.append(" renderAs ='Area'");
							}
							dataSetSb.append(charSetTExtsSb.toString());
							dataSetSb.append(">");
							
							// Points follow the item-list order, not the cell order. An item with
							// no matching cell in the row writes no point, and a label seen in a
							// later row overwrites the earlier one.
							for (int k = 0; k < charItems.length; k++) {
								for (int m = 0; m < targetList.getLength(); m++) {
									Node targetItem = targetList.item(m);
									
									String name = targetItem.getAttributes().getNamedItem("name").getTextContent()
										.trim();
									String col = targetItem.getAttributes().getNamedItem("col").getTextContent();
									String value = targetItem.getTextContent().trim();
									String charItem = charItems[k];
									if(col.equals(charItem)){
										dataSetSb.append(" <set value='");
										dataSetSb.append(value);
										dataSetSb.append("' />");
										categoryName[k] = name;
									}
								}
							}
							dataSetSb.append("</dataset>");
						}
					}
				}
				// Categories are written only after the scan because the labels come from cell
				// names met while building the datasets. An item never matched appends the text
				// "null" as its label.
				for (int i = 0; i < categoryName.length; i++) {
					sb.append("<category label='");
					sb.append(categoryName[i]);
					sb.append("' />");
				}
				sb.append("</categories>");
				// The datasets were gathered in a separate buffer so they can follow the
				// categories element they depend on.
				sb.append(dataSetSb.toString());
			}
			is.close();
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * 解压ZIP文件，得到打印的HTML文件路径
	 * @param themeCode
	 * @return
	 */
	public String decodeDataFileByThemeCode(String themeCode) throws Exception{
		String url = null;

		String fileDir = activity.getApplication()
			.getCacheDir() + File.separator+ "zipFile" ;
		DatabaseHelper databaseHelper = ((AnalyzerApplication)activity
				.getApplication()).getDatabaseHelper();
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		
		Cursor cursor = database.query("RBBMIS_ANALYSIS_THEME"
						,new String[]{"DATA_FILE","THEME_SOURCEID"}, "THEME_CODE = ?"
						, new String[]{themeCode}, null, null, null); 
		
		while (cursor.moveToNext()) {
			String zipFileName = fileDir + File.separator + "datafile.zip";
			File folder = new File(fileDir);
			if(!folder.exists()){
				folder.mkdirs();
			}
			byte[] b =cursor.getBlob(cursor.getColumnIndex("DATA_FILE"));
			
			// A null blob ends the method at once with null, even if other rows follow.
			if(b==null){
				url = null;
				cursor.close();
				return url;
			}
			
			// The same zip path is reused for every row, and the file is deleted after it has been
			// unpacked.
			File file = new File(zipFileName);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(b);
			fos.close();
			
			String webResourceDir = activity.getCacheDir()+
			File.separator+"WebResource" ;
			
			String themeSourceId = cursor.getString(cursor.getColumnIndex("THEME_SOURCEID"));
			//dataFileDir指定为数据文件夹
			String dataFileDir = webResourceDir+File.separator+themeSourceId;
			File dataFile = new File(dataFileDir);
			if(!dataFile.exists()){
				dataFile.mkdirs();
			}
			
			//删除旧文件
			String[] fileNameList = dataFile.list();
			// The old contents are cleared first so files from a previous unpack cannot be picked
			// up. The folder itself is kept.
			if(fileNameList != null && fileNameList.length >0){
				deleteSubFile(dataFile);
			}
			
			ZIPUtil.unzip(zipFileName,dataFile.getAbsolutePath());
			
			File[] files = dataFile.listFiles();
			// Only the top-level entries of the folder are examined, in the order listFiles
			// returns them. Processing stops at the first regular file ending in ".html".
			for(File subFile :files){
			
				String subFileName = subFile.getName();
				
				if(subFile.isFile() && subFileName.endsWith(".html")){
					//过滤
					StringBuffer htmlBuffer = new StringBuffer();
					try {
						//读内容
						FileInputStream fileInputStream = new FileInputStream(subFile);
						// The file is read as GBK. readLine drops line terminators, so the
						// rewritten file has no line breaks. A read failure is logged and leaves
						// the buffer partly filled.
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream,"GBK"));
						String str = null;
						do {
							str = bufferedReader.readLine();
							if(str != null){
								htmlBuffer.append(str);
							}
						} while (str != null);
						bufferedReader.close();
					} catch (Exception e) {
						Log.e("generateHtmlFile", "readFile", e);
					}
					//替换
					String html = htmlBuffer.toString().replace("v:imagedata", "img");
					try {
					//写内容
					FileOutputStream fileOutputStream = new FileOutputStream(subFile);
					BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream,"GBK"));
					bufferedWriter.write(html);
					bufferedWriter.close();
					} catch (Exception e) {
						Log.e("generateHtmlFile", "writeFile", e);
					}
					
					url = "file://"+subFile.getAbsolutePath();
					break;
				}
			}
			// Only the temporary zip is deleted; the unpacked files stay for the returned URL.
			file.delete();
		}
		cursor.close();
		return url;
	}
	
	/**
	 * Deletes every file under the given path. Directories are walked but not removed, so an
	 * emptied folder tree remains.
	 */
	private void deleteFile(File file){
		if(file.isFile()){
			file.delete();
		}else if(file.isDirectory()){
			File[] files = file.listFiles();
			for(File subFile : files){
				deleteFile(subFile);
			}
		}
	}
	/**
	 * Applies deleteFile to each child of a directory, leaving the directory itself in place. A
	 * non-directory argument is ignored.
	 */
	private void deleteSubFile(File file){
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(File subFile : files){
				deleteFile(subFile);
			}
		}
	}
}
