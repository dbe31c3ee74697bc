/*
 * Integer codes for how an analysis theme is shown: as a table, map or chart, and for charts their
 * dimension and type.
 */
package com.mitetia.analyzer.util;

public class RbbmisConstant {
	
	/**
	 * Numbers repeat across groups, so 1 means table, 2D or column depending on which field stores
	 * it.
	 */
	public static final int ANALYSIS_THEME_DISPLAY_TABLE = 1;		//表格
	public static final int	ANALYSIS_THEME_DISPLAY_MAP = 2;			//地图
	public static final int ANALYSIS_THEME_DISPLAY_CHART = 3;		//图表
	
	/*图表维度*/
	public static final int ANALYSIS_THEME_DISPLAY_CHART_DIMENSION_2D = 1;
	public static final int ANALYSIS_THEME_DISPLAY_CHART_DIMENSION_3D = 2;
	
	/*图表类型*/
	public static final int ANALYSIS_THEME_DISPLAY_CHART_COLMUN = 1;		// 柱状
	public static final int ANALYSIS_THEME_DISPLAY_CHART_PIG = 2;			// 饼图
	public static final int ANALYSIS_THEME_DISPLAY_CHART_LINE = 3;			// 线图
	public static final int ANALYSIS_THEME_DISPLAY_CHART_SCATTER = 4;		// 散点
	public static final int ANALYSIS_THEME_DISPLAY_CHART_AREA = 5;			// 区域
	public static final int ANALYSIS_THEME_DISPLAY_CHART_COMPLEX = 6;		// 复合
	public static final int ANALYSIS_THEME_DISPLAY_CHART_DASHBOARD = 7;		// 仪表图
	public static final int ANALYSIS_THEME_DISPLAY_CHART_OTHER = 8;		// 其他
	
}
