package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.BackPressListener;

/**
 * The configuration of initialize  operation sdk  platform.  include gameMode、appID、appKey、adsEnabled、
 */
public class BDPlatformSettings implements BackPressListener {
    
    /**
     * the portrait orientation.
     */
    public static int PORTRAIT = 0;
    /**
     * the LANDSCAPE orientation.
     */
    public static int LANDSCAPE = 1;
    /**
     * the game mode.
     */
    private BDPlatformSettings.GameMode gameMode;
    /**
     * the app id.
     */
    private String appId;
    /**
     * the app key.
     */
    private String appKey;
    /**
     * the app ads enabled.
     */
    private boolean adsEnabled;
    /**
     * the orientation.
     */
    private int orientation = PORTRAIT;

    /**
     * set orientation.
     *
     * @param orientation
     */
    public void setOrientation(int orientation) {
        // Not checked against PORTRAIT or LANDSCAPE; any other int is kept as is, and
        // OperationCore.isLandscape treats every value except 0 as landscape.
        this.orientation = orientation;
    }

    /**
     * set game mode.
     *
     * @param gameMode
     */
    public void setGameMode(BDPlatformSettings.GameMode gameMode) {
        // May be left null; OperationCore.saveSettings calls getValue() on it, so start must not
        // run with a null mode.
        this.gameMode = gameMode;
    }

    /**
     * set app id.
     *
     * @param appId
     */
    public void setAppId(String appId) {
        // Kept as a string, but OperationCore.start parses it with Long.parseLong, so it must hold
        // a decimal number that fits in a long.
        this.appId = appId;
    }

    /**
     * set ads enabled.
     *
     * @param adsEnabled
     */
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    /**
     * get app id.
     *
     * @return The app id.
     */
    public String getAppId() {
        return this.appId;
    }

    /**
     * set app key.
     *
     * @param appKey
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * get app key.
     *
     * @return
     */
    public String getAppKey() {
        return this.appKey;
    }

    /**
     * get game mode.
     *
     * @return
     */
    public BDPlatformSettings.GameMode getGameMode() {
        return this.gameMode;
    }

    /**
     * the orientation.
     *
     * @return
     */
    public int getOrientation() {
        // Defaults to PORTRAIT (0) until setOrientation is called.
        return this.orientation;
    }

    /**
     * is ads enabled.
     *
     * @return
     */
    public boolean isAdsEnabled() {
        return this.adsEnabled;
    }

    /**
     * The operation sdk initialize mode.  ONLINE、SINGLE
     */
    public static enum GameMode implements BackPressListener {
        /**
         * the ONLINE mode.
         */
        ONLINE(0),
        /**
         * the SINGLE mode.
         */
        SINGLE(1);
        /**
         * the value.
         */
        private final int value;

        /**
         * the value.
         *
         * @param value
         */
        GameMode(int value) {
            // This value, not the ordinal, is what saveSettings stores under "mGameMode"; ONLINE
            // stores 0 and SINGLE stores 1.
            this.value = value;
        }

        /**
         * get value.
         *
         * @return
         */
        public int getValue() {
            return this.value;
        }
    }
}
