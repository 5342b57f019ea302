/*
 * Stand-in for the Luban image compression library (top.zibin.luban), which no registry here
 * serves: only the builder calls the app makes. It does the real work with Android's own
 * BitmapFactory: images under the size threshold, or refused by the filter, come back as they
 * are; the others are decoded at a power-of-two sample size that keeps the long side near 1280
 * pixels and written as JPEG into the target directory.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    private static final int MAX_SIDE = 1280;

    private final Context context;
    private String targetDir;
    private int ignoreKb = 100;
    private CompressionPredicate predicate;
    private OnRenameListener renameListener;
    private File source;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    /** Directory the compressed file is written to (the app's cache directory when unset). */
    public Luban t(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    /** Files of at most this many kilobytes are not compressed. */
    public Luban l(int ignoreKb) {
        this.ignoreKb = ignoreKb;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setRenameListener(OnRenameListener renameListener) {
        this.renameListener = renameListener;
        return this;
    }

    public Luban load(File file) {
        this.source = file;
        return this;
    }

    /** Compresses the loaded file and returns the file to use in its place. */
    public File get(String path) throws IOException {
        File in = source != null ? source : new File(path);
        if (predicate != null && !predicate.apply(in.getAbsolutePath())) {
            return in;
        }
        if (in.length() <= ignoreKb * 1024L) {
            return in;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(in.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return in;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(in.getAbsolutePath(), options);
        if (bitmap == null) {
            return in;
        }
        String name = System.currentTimeMillis() + ".jpg";
        if (renameListener != null) {
            String renamed = renameListener.rename(in.getAbsolutePath());
            if (!TextUtils.isEmpty(renamed)) {
                name = renamed;
            }
        }
        File dir = new File(TextUtils.isEmpty(targetDir) ? context.getCacheDir().getAbsolutePath() : targetDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The bitmap is written as decoded and is not turned by its EXIF orientation, as Luban
            // does for JPEG images.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
