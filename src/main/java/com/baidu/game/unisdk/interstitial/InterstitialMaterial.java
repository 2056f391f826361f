/*
 * Holds four URL strings for one interstitial item, named download, AWS, Google and material, each
 * read and written through a plain getter and setter with no checks.
 */
package com.baidu.game.unisdk.interstitial;

public class InterstitialMaterial {
    /**
     * All four fields start out null, and the setters accept any value, including null or empty.
     */
    private String downloadUrl;
    private String awsUrl;
    private String googleUrl;
    private String materialUrl;

    public String getAwsUrl() {
        return awsUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getGoogleUrl() {
        return googleUrl;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public void setAwsUrl(String awsUrl) {
        this.awsUrl = awsUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setGoogleUrl(String googleUrl) {
        this.googleUrl = googleUrl;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }
}
