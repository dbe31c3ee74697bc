package com.mitetia.analyzer.db.entity;

import java.io.Serializable;

/**
 * Plain serializable record of one name/value property of a chart setting, a row of
 * RBBMIS_ANALYSIS_CHAR_S_EXT.
 */
public class RbbmisAnalysisCharSExt implements Serializable {

    /**
     * Id of the chart setting row this name/value pair belongs to; it can only be written, as no
     * getter reads it back.
     */
    private String charSetId;

    private String propertyName;

    /**
     * Kept as text whatever the property holds; the setters check nothing, so null is stored as
     * given.
     */
    private String propertyValue;

    public void setCharSetId(String charSetId) {
        this.charSetId = charSetId;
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
