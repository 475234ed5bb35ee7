/*
 * Carries the fields read from one MediaStore image row: image id, file path, album id and album
 * name, plus a photo count that AlbumAdapter fills in and PhotoAdapter leaves at 0. Being
 * Serializable, it can be put into an Intent or Bundle as is.
 */
package com.valnorix.higirl.ui.photo;

import java.io.Serializable;

/**
 * 照片识别码对象
 */
public class PhotoItem implements Serializable {

    private String bucketName;//相册名称
    private int count;//此相册下相片张数
    private long bucketId;//相册ID
    private long id;//图片ID
    private String path;//图片路径


    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public long getBucketId() {
        return bucketId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
