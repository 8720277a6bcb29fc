/*
 * Upgrade answer deserialized by Gson from the server's result_rows, carrying the offered version,
 * its type, download and store addresses and file size. getUpgradeTypeIfNew classifies it against
 * a local version name by version numbers alone, without reading version_type.
 */
package com.mellatro.student.module.upgrade.model;

import com.lanraria.common.util.GUtil;

import java.io.Serializable;

/**
 * 升级服务的版本模型
 * 
 */
public class VersionModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 安装版本
	 */

	public static final String INSTALL = "install";

	/**
	 * 资源版本
	 */
	public static final String RECOURSES = "recourses";

	/**
	 * 版本号
	 */
	private String version;

	/**
	 * 版本升级类型
	 */
	private String version_type = INSTALL;

	/**
	 * 资源下载地址
	 */
	private String resources_url;

	/**
	 * 软件商城地址
	 */
	private String app_store_url;

	/**
	 * 文件大小
	 */
	private long file_size;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion_type() {
		return version_type;
	}

	public void setVersion_type(String version_type) {
		this.version_type = version_type;
	}

	public String getResources_url() {
		return resources_url;
	}

	public void setResources_url(String resources_url) {
		this.resources_url = resources_url;
	}

	public String getApp_store_url() {
		return app_store_url;
	}

	public void setApp_store_url(String app_store_url) {
		this.app_store_url = app_store_url;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

    public int getUpgradeTypeIfNew(String otherName){
        int ret = 2;
        // The starting value 2 is always replaced, since every branch below assigns ret.
        if(!GUtil.isEmpty(this.version) && !this.version.equals(otherName)){
            String[] o = otherName.split("\\.");
            String[] v = this.version.split("\\.");
            int[] oa = new int[4];
            int[] va = new int[4];
            for(int i = 0; i < o.length; i++){
                oa[i] = Integer.parseInt(o[i]);
            }
            for(int i = 0; i < v.length; i++){
                va[i] = Integer.parseInt(v[i]);
            }
            if(va[0] != oa[0]){
                if(va[0] > oa[0]) ret = 2;
                else ret = -1;
            }else if(va[1] != oa[1]){
                if(va[1] > oa[1]) ret = 2;
                else ret = -1;
            }else if(va[2] != oa[2]){
                if(va[2] > oa[2]) ret = 2;
                else ret = -1;
            }else if(va[3] != oa[3]){
                if(va[3] > oa[3]) ret = 1;
                else ret = -1;
            }else {
                ret = 0;
            }
        }else {
            ret = 0;
        }
        return ret;
    }

	@Override
	public String toString() {
		return "VersionModel{" +
				"version='" + version + '\'' +
				", version_type='" + version_type + '\'' +
				", resources_url='" + resources_url + '\'' +
				", app_store_url='" + app_store_url + '\'' +
				'}';
	}
}
