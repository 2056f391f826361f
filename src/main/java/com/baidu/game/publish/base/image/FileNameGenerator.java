package com.baidu.game.publish.base.image;

/**
 * Turns an image URI into a file name.
 */
public interface FileNameGenerator {

    /**
     * Equal URIs must give equal names so a saved file is found again.
     */
    String generate(String imageUri);
}
