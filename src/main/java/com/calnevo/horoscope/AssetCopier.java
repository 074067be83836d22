/*
 * Copies bundled assets into the app's private files folder under LSMEL. One overload places the
 * two known pages and keeps their File objects in static fields; the other mirrors a whole asset
 * folder into a named subfolder. Both go through copyFile, which never overwrites an existing
 * target and swallows copy errors, so the returned File points at the target path whether or not
 * the copy succeeded.
 */
package com.calnevo.horoscope;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lays the bundled pages and their folders out in files/LSMEL. A file already there, such as a
 * page the update check wrote, is kept.
 */
public class AssetCopier {
    public static File dataEntryFile;
    public static File getQuoteFile;

    public static void copyAssets(Context context) {
        File dir = new File(context.getFilesDir(), "LSMEL");
        // The result of mkdirs is ignored; an existing folder is fine, and a failure shows up only
        // as a swallowed copy error.
        dir.mkdirs();
        dataEntryFile = copyFile(context, "dataentry.html", new File(dir, "dataentry.html"));
        getQuoteFile = copyFile(context, "getquote.html", new File(dir, "getquote.html"));
    }

    public static void copyAssets(Context context, String assetFolder, String targetFolder) {
        try {
            File dir = new File(context.getFilesDir() + File.separator + "LSMEL" + File.separator + targetFolder);
            // mkdirs sits inside the loop, so an asset folder that lists no entries creates no
            // target folder.
            for (String name : context.getAssets().list(assetFolder)) {
                dir.mkdirs();
                copyFile(context, assetFolder + "/" + name, new File(dir, name));
            }
        } catch (IOException e) {
        }
    }

    private static File copyFile(Context context, String asset, File target) {
        // Any existing file is left as is, whatever its contents.
        if (!target.exists()) {
            try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of stream, so the loop stops at the first count that is
                // not positive.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
            }
        }
        return target;
    }
}
