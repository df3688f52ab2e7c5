// Stand-in for gdx-backend-android's com.badlogic.gdx.backends.android.AndroidFiles: Internal files are
// the APK's assets, Local files the app's files dir, the others plain files.
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

final class AndroidFiles implements Files {
    private final AssetManager assets;
    private final String localPath;

    AndroidFiles(AssetManager assets, String localPath) {
        this.assets = assets;
        this.localPath = localPath;
    }

    @Override
    public FileHandle getFileHandle(String path, FileType type) {
        switch (type) {
            case Internal:
                return new AssetHandle(assets, path);
            case Local:
                return new PlainHandle(new File(localPath, path), type);
            default:
                return new PlainHandle(new File(path), type);
        }
    }

    @Override public FileHandle classpath(String path) { return getFileHandle(path, FileType.Classpath); }
    @Override public FileHandle internal(String path) { return getFileHandle(path, FileType.Internal); }
    @Override public FileHandle external(String path) { return getFileHandle(path, FileType.External); }
    @Override public FileHandle absolute(String path) { return getFileHandle(path, FileType.Absolute); }
    @Override public FileHandle local(String path) { return getFileHandle(path, FileType.Local); }
    /**
     * External storage is always reported missing here, with a null path; libGDX's AndroidFiles
     * returns an external storage path and reports whether that storage is mounted.
     */
    @Override public String getExternalStoragePath() { return null; }
    @Override public boolean isExternalStorageAvailable() { return false; }
    @Override public String getLocalStoragePath() { return localPath; }
    @Override public boolean isLocalStorageAvailable() { return true; }

    private static final class PlainHandle extends FileHandle {
        PlainHandle(File file, FileType type) {
            super(file, type);
        }
    }

    private static final class AssetHandle extends FileHandle {
        private final AssetManager assets;

        AssetHandle(AssetManager assets, String path) {
            super(path.replace('\\', '/'), FileType.Internal);
            this.assets = assets;
        }

        @Override
        public InputStream read() {
            try {
                return assets.open(path());
            } catch (IOException e) {
                throw new GdxRuntimeException("Error reading asset: " + path(), e);
            }
        }

        @Override
        public boolean exists() {
            try {
                assets.open(path()).close();
                return true;
            } catch (IOException e) {
                return isDirectory();
            }
        }

        @Override
        public boolean isDirectory() {
            try {
                String[] names = assets.list(path());
                return names != null && names.length > 0;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public FileHandle child(String name) {
            return new AssetHandle(assets, path().isEmpty() ? name : path() + "/" + name);
        }

        @Override
        public FileHandle sibling(String name) {
            return parent().child(name);
        }

        @Override
        public FileHandle parent() {
            File parent = file().getParentFile();
            return new AssetHandle(assets, parent == null ? "" : parent.getPath());
        }

        @Override
        public FileHandle[] list() {
            try {
                String[] names = assets.list(path());
                FileHandle[] handles = new FileHandle[names.length];
                for (int i = 0; i < names.length; i++) handles[i] = child(names[i]);
                return handles;
            } catch (IOException e) {
                throw new GdxRuntimeException(e);
            }
        }
    }
}
