package com.solvelin.appsupport.helper;

/** A storage volume as the StorageManager reports it; primary and state are null where the platform has no such call. */
public class VolumeInfo {
    public final String path;
    public final Boolean primary;
    public final String state;
    public final boolean available;

    public VolumeInfo(String path, Boolean primary, String state, boolean available) {
        this.path = path;
        this.primary = primary;
        this.state = state;
        this.available = available;
    }
}
