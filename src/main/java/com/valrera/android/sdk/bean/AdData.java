/*
 * Plain holder for one ad's id, type, source and ad source id. All four are strings that stay null
 * until their setters are called, and the object is what showInterstitial receives.
 */
package com.valrera.android.sdk.bean;

public class AdData {
    private String id;
    private String type;
    private String source;
    private String adSourceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }
}
