/*
 * Serializable data holder with seven private fields, six strings and one int, each with a plain
 * getter and setter and no validation. A four-argument constructor fills the two identifiers,
 * charTarget and createTime, and a seven-argument one fills every field. The charSetId field has
 * the same name and type as the one in RbbmisAnalysisCharSet, but nothing here checks that a
 * matching record exists.
 */
package com.mitetia.analyzer.db.entity;

import java.io.Serializable;

public class RbbmisAnalysisCharTarget implements Serializable {

    private String charTargetId;

    private String charSetId;

    private String charTarget;

    /**
     * An int with no range check; the no-argument and four-argument constructors leave it at 0.
     */
    private int chartTargetType;

    private String parentyaxis;

    private String createTime;

    private String modifyTime;

    public RbbmisAnalysisCharTarget(){

    }

    /**
     * Leaves chartTargetType at 0 and parentyaxis and modifyTime null, so those must be set
     * afterwards if needed.
     */
    public RbbmisAnalysisCharTarget(String charTargetId,
            String charSetId,
            String charTarget,
            String createTime){
        this.charTargetId = charTargetId;
        this.charSetId = charSetId;
        this.charTarget = charTarget;
        this.createTime = createTime;
    }

    /**
     * Sets all seven fields, taking the parameters in field declaration order.
     */
    public RbbmisAnalysisCharTarget(String charTargetId,
            String charSetId,
            String charTarget,
            int chartTargetType,
            String parentyaxis,
            String createTime,
            String modifyTime){
        this.charTargetId = charTargetId;
        this.charSetId = charSetId;
        this.charTarget = charTarget;
        this.chartTargetType = chartTargetType;
        this.parentyaxis = parentyaxis;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
    }

    public String getCharTargetId() {
        return this.charTargetId;
    }

    public void setCharTargetId(String charTargetId) {
        this.charTargetId = charTargetId;
    }

    public String getCharSetId() {
        return this.charSetId;
    }

    public void setCharSetId(String charSetId) {
        this.charSetId = charSetId;
    }

    public String getCharTarget() {
        return this.charTarget;
    }

    public void setCharTarget(String charTarget) {
        this.charTarget = charTarget;
    }

    public int getChartTargetType() {
        return this.chartTargetType;
    }

    public void setChartTargetType(int chartTargetType) {
        this.chartTargetType = chartTargetType;
    }

    public String getParentyaxis() {
        return this.parentyaxis;
    }

    public void setParentyaxis(String parentyaxis) {
        this.parentyaxis = parentyaxis;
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
