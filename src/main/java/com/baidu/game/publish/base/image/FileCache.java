/*
 * Key-to-file storage: save writes a stream under a key, and getFile looks up the stored file.
 */
package com.baidu.game.publish.base.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files kept under a key.
 */
public interface FileCache {

    File getFile(String key);

    boolean save(String key, InputStream is, StreamUtils.ProgressListener progressListener) throws IOException;
}
