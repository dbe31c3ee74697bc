/*
 * Serializable holder for one property of a chart target: a target id plus a property name and
 * value, all plain string fields filled through setters, with the name and value also readable
 * through getters and no checks on any of them.
 */
package com.mitetia.analyzer.db.entity;

import java.io.Serializable;

/**
 * Plain serializable record of one name/value property of a chart target, a row of
 * RBBMIS_ANALYSIS_CHAR_T_EXT.
 */
public class RbbmisAnalysisCharTExt implements Serializable {

    private String charTargetId;

    private String propertyName;

    private String propertyValue;

    public void setCharTargetId(String charTargetId) {
        this.charTargetId = charTargetId;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return this.propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

}
