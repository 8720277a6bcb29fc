/*
 * Holds a version name and numeric code, passed between screens as a Serializable extra and
 * compared against other versions by dotted name.
 */
package com.mellatro.student.module.upgrade.model;

import com.lanraria.common.util.GUtil;

import java.io.Serializable;

/**
 * 版本信息 <br>
 */
public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 8745952325884658654L;
    // 实际版本名称
    public String versionName;
    // 版本号
    public int versionCode;

    public VersionInfo() {
    }

    public VersionInfo(String versionName, int versionCode) {
        super();
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }

    public boolean isGreaterThan(String otherName){
        boolean ret = false;
        if(!GUtil.isEmpty(this.versionName) && !this.versionName.equals(otherName)){
            String[] o = otherName.split("\\.");
            String[] v = this.versionName.split("\\.");
            int[] oa = new int[4];
            int[] va = new int[4];
            for(int i = 0; i < o.length; i++){
                oa[i] = Integer.parseInt(o[i]);
            }
            for(int i = 0; i < v.length; i++){
                va[i] = Integer.parseInt(v[i]);
            }
            if(va[0] != oa[0]){
                ret = va[0] > oa[0];
            }else if(va[1] != oa[1]){
                ret = va[1] > oa[1];
            }else if(va[2] != oa[2]){
                ret = va[2] > oa[2];
            }else if(va[3] != oa[3]){
                ret = va[3] > oa[3];
            }else {
                ret = false;
            }
        }
        return ret;
    }

}
