// Stand-in for Matisse (com.zhihu.matisse): where a camera shot goes: a FileProvider authority and a
// folder under the app's external pictures folder (public storage is not written to).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
