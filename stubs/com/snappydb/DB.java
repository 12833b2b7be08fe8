// Stand-in for SnappyDB's DB: a key-value store, one file per key in the store's directory, each value
// kept as JSON by fastjson and read back as the class asked for.
package com.snappydb;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

/**
 * Keeps each value as a UTF-8 JSON file named by its key in dir, written by fastjson, rather than
 * in SnappyDB's LevelDB store with Kryo, so values come back only as fastjson can rebuild them.
 */
public class DB {
    private File dir;

    DB(File dir) {
        this.dir = dir;
    }

    public void put(String key, Object value) throws SnappydbException {
        try {
            Files.write(new File(dir, key).toPath(),
                    JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SnappydbException("Can not put " + key, e);
        }
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        String json;
        try {
            json = new String(Files.readAllBytes(new File(dir, key).toPath()), StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            throw new SnappydbException("Not found: " + key, e);
        } catch (IOException e) {
            throw new SnappydbException("Can not read " + key, e);
        }
        try {
            return JSON.parseObject(json, className);
        } catch (RuntimeException e) {
            throw new SnappydbException("Can not read " + key + " as " + className.getName(), e);
        }
    }

    public String get(String key) throws SnappydbException {
        return getObject(key, String.class);
    }

    public boolean getBoolean(String key) throws SnappydbException {
        return getObject(key, Boolean.class);
    }

    public boolean exists(String key) throws SnappydbException {
        return new File(dir, key).isFile();
    }

    public void del(String key) throws SnappydbException {
        if (!new File(dir, key).delete()) {
            throw new SnappydbException("Can not delete " + key);
        }
    }

    // 删除整个库（目录和其中所有的值）
    public void destroy() throws SnappydbException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        if (!dir.delete()) {
            throw new SnappydbException("Can not destroy " + dir.getName());
        }
    }

    // 每次读写都直接落到文件，关闭时没有要释放的
    public void close() throws SnappydbException {
    }
}
