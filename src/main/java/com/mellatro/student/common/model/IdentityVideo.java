/*
 * Holds a recorded video's file path and its thumbnail path. VideoPlugin.getVideo builds one for
 * each matching .mp4 and serializes it with Gson, so the field names path and thumpPath become the
 * JSON keys.
 */
package com.mellatro.student.common.model;

import java.io.Serializable;

public class IdentityVideo implements Serializable {

  private static final long serialVersionUID = 138345623518247569L;
  /**
   * 视频地址
   */
  private String path;
  /**
   * 视频缩略图地址
   */
  private String thumpPath;

  public IdentityVideo() {
  }

  public IdentityVideo(String path, String thumpPath) {
    this.path = path;
    this.thumpPath = thumpPath;

  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getThumpPath() {
    return thumpPath;
  }

  public void setThumpPath(String thumpPath) {
    this.thumpPath = thumpPath;
  }
}
