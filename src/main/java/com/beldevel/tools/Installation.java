package com.beldevel.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * An id for this installation of the app: made on the first call and kept in the app's files, so
 * it stays the same until the app's data is cleared.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static String id;

    public static synchronized String id(Context context) throws IOException {
        // Cached after the first call, so the file is read at most once per process.
        if (id == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            // An existing file is kept; its contents come back as they are, whatever they hold.
            if (!installation.exists()) {
                // Written and read as UTF-8, so the id is the UUID's 36-character text.
                Files.write(installation.toPath(),
                        UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            id = new String(Files.readAllBytes(installation.toPath()), StandardCharsets.UTF_8);
        }
        return id;
    }
}
