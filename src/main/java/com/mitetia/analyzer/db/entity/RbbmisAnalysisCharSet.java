/*
 * Serializable data holder with eighteen private fields, twelve strings and six ints, each read
 * and written through a plain getter and setter with no validation or conversion. Instances come
 * from a no-argument constructor, from an eight-argument constructor for the basic fields, or from
 * a sixteen-argument constructor that fills everything except stageValue and flashName. Those two
 * can only be set afterwards through their setters. Its charSetId field has the same name and type
 * as a field of RbbmisAnalysisCharTarget.
 */
package com.mitetia.analyzer.db.entity;

import java.io.Serializable;

public class RbbmisAnalysisCharSet implements Serializable {

    /**
     * Stored exactly as given; no format is checked here, so any string, including null, is
     * accepted.
     */
    private String charSetId;

    private String themeCode;

    private String charName;

    /**
     * Width and height are plain ints with no range check, so zero or negative values are kept as
     * they are.
     */
    private int charWidth;

    private int charHeight;

    private int charItemType;

    private String charItem;

    /**
     * Kept as an int rather than a boolean, so any int value is accepted; a new instance starts at
     * 0 unless a constructor sets it.
     */
    private int isTakeData;

    /**
     * The three axis names are filled together only by the sixteen-argument constructor; the
     * eight-argument one leaves all three null.
     */
    private String XAxisName;

    private String YPAxisName;

    private String YSAxisName;

    private String charSubName;

    private int chartType;

    private int chartDimension;

    /**
     * stageValue and flashName appear in neither argument constructor, so they stay null until
     * their setters are called.
     */
    private String stageValue;

    private String flashName;

    /**
     * Timestamps are stored as strings without parsing, so their format is whatever the caller
     * supplies; modifyTime stays null after the eight-argument constructor.
     */
    private String createTime;

    private String modifyTime;

    public RbbmisAnalysisCharSet(){

    }

    /**
     * Fills eight fields; charItem, the axis and sub names, stageValue, flashName and modifyTime
     * stay null, and chartType and chartDimension stay 0.
     */
    public RbbmisAnalysisCharSet(String charSetId,
            String themeCode,
            String charName,
            int charWidth,
            int charHeight,
            int charItemType,
            int isTakeData,

            String createTime){
        this.charSetId = charSetId;
        this.themeCode = themeCode;
        this.charName = charName;
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.charItemType = charItemType;
        this.isTakeData = isTakeData;
        this.createTime = createTime;
    }

    /**
     * Parameters follow the field declaration order with stageValue and flashName skipped, so
     * adding a field means keeping this order in step.
     */
    public RbbmisAnalysisCharSet(String charSetId,
            String themeCode,
            String charName,
            int charWidth,
            int charHeight,
            int charItemType,
            String charItem,
            int isTakeData,
            String XAxisName,
            String YPAxisName,
            String YSAxisName,
            String charSubName,
            int chartType,
            int chartDimension,
            String createTime,
            String modifyTime){
        this.charSetId = charSetId;
        this.themeCode = themeCode;
        this.charName = charName;
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.charItemType = charItemType;
        this.charItem = charItem;
        this.isTakeData = isTakeData;
        this.XAxisName = XAxisName;
        this.YPAxisName = YPAxisName;
        this.YSAxisName = YSAxisName;
        this.charSubName = charSubName;
        this.chartType = chartType;
        this.chartDimension = chartDimension;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
    }

    public String getCharSetId() {
        return this.charSetId;
    }

    public void setCharSetId(String charSetId) {
        this.charSetId = charSetId;
    }

    public String getThemeCode() {
        return this.themeCode;
    }

    public void setThemeCode(String themeCode) {
        this.themeCode = themeCode;
    }

    public String getCharName() {
        return this.charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public int getCharWidth() {
        return this.charWidth;
    }

    public void setCharWidth(int charWidth) {
        this.charWidth = charWidth;
    }

    public int getCharHeight() {
        return this.charHeight;
    }

    public void setCharHeight(int charHeight) {
        this.charHeight = charHeight;
    }

    public int getCharItemType() {
        return this.charItemType;
    }

    public void setCharItemType(int charItemType) {
        this.charItemType = charItemType;
    }

    public String getCharItem() {
        return this.charItem;
    }

    public void setCharItem(String charItem) {
        this.charItem = charItem;
    }

    public int getIsTakeData() {
        return this.isTakeData;
    }

    public void setIsTakeData(int isTakeData) {
        this.isTakeData = isTakeData;
    }

    public String getXAxisName() {
        return this.XAxisName;
    }

    public void setXAxisName(String XAxisName) {
        this.XAxisName = XAxisName;
    }

    public String getYPAxisName() {
        return this.YPAxisName;
    }

    public void setYPAxisName(String YPAxisName) {
        this.YPAxisName = YPAxisName;
    }

    public String getYSAxisName() {
        return YSAxisName;
    }

    public void setYSAxisName(String YSAxisName) {
        this.YSAxisName = YSAxisName;
    }

    public String getCharSubName() {
        return this.charSubName;
    }

    public void setCharSubName(String charSubName) {
        this.charSubName = charSubName;
    }

    public int getChartType() {
        return this.chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public int getChartDimension() {
        return this.chartDimension;
    }

    public void setChartDimension(int chartDimension) {
        this.chartDimension = chartDimension;
    }

    public String getStageValue() {
        return stageValue;
    }

    public void setStageValue(String stageValue) {
        this.stageValue = stageValue;
    }

    public String getFlashName() {
        return flashName;
    }

    public void setFlashName(String flashName) {
        this.flashName = flashName;
    }

    public String getCreateTime(){
        return this.createTime;
    }

    public void setCreateTime(String createTime){
        this.createTime = createTime;
    }

    public String getModifyTime(){
        return this.modifyTime;
    }

    public void setModifyTime(String modifyTime){
        this.modifyTime = modifyTime;
    }

}
