// Stand-in for Matisse (com.zhihu.matisse): hands the pick on to the system's document picker (with the
// camera offered beside it when capture is on) and turns its result into file paths: a file Uri's own
// path, a content Uri's MediaStore path when readable, else a copy in the app's cache.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    static Context appContext;
    static File pendingCapture; // the camera's output file of the last pick, if the camera was offered
    static int maxSelectable = Integer.MAX_VALUE;
    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        // mediaTypeExclusive is ignored, because the system picker has no such switch.
        return new SelectionCreator(this, mimeTypes);
    }

    /** Paths of the picked files, at most maxSelectable of them (a mutable list). */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (pendingCapture != null && pendingCapture.length() > 0) {
            uris.add(Uri.fromFile(pendingCapture));
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = uri == null ? null : path(uri);
            // Picks beyond maxSelectable are dropped here because the system picker cannot cap the
            // count, whereas Matisse's own grid stops selection at the limit.
            if (path != null && paths.size() < maxSelectable) paths.add(path);
        }
        return paths;
    }

    private static String path(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (appContext == null) return null;
        ContentResolver resolver = appContext.getContentResolver();
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).canRead()) return c.getString(0);
        } catch (Exception ignored) {
            // no MediaStore path: copy below
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File out = new File(new File(appContext.getCacheDir(), "matisse"), "pick_" + System.nanoTime() + (ext == null ? "" : "." + ext));
        out.getParentFile().mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream o = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
            return out.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
