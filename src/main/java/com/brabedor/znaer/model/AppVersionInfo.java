/*
 * Plain holder for a version record read from the server: version text, explanation, apk path and
 * an int constraint value.
 */
package com.brabedor.znaer.model;

/**
 * 服务器上的版本记录
 */
public class AppVersionInfo {

    /**
     * The version is text, so callers must parse it before putting versions in order.
     */
    private String version;
    private String explain;
    private String apkPath;
    private int constraint;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public int getConstraint() {
        return constraint;
    }

    public void setConstraint(int constraint) {
        this.constraint = constraint;
    }
}
