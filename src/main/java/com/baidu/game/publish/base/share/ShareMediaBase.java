package com.baidu.game.publish.base.share;

/**
 * Where a share goes and what it carries; both travel as Serializable intent extras.
 */
public class ShareMediaBase {

    public enum BDPlatform {
        /**
         * The only platform; ShareActivity sends shares through the system chooser.
         */
        System
    }

    public enum ShareType {
        Link, Photo
    }
}
