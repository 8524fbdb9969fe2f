/*
 * Base for storages backed by one bundled raw resource; subclasses only pick the id. readAll
 * copies the stream in 4096-byte chunks and returns it as one UTF-8 string, or an empty list after
 * printing an IOException; try-with-resources closes the stream either way.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Records that ship with the app as a data file in res/raw: the whole file is record 0.
 */
public class RawRecordStorage {

    private final Context context;
    private final int rawId;

    protected RawRecordStorage(Context context, int rawId) {
        this.context = context;
        this.rawId = rawId;
    }

    public ArrayList<String> readAll() {
        ArrayList<String> records = new ArrayList<String>();
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once after the full read keeps multi-byte characters that straddle a chunk
            // boundary intact.
            records.add(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return records;
    }
}
