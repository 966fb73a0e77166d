/*
 * A Retrofit TypedFile that tells a listener how far its upload has come. The file is written to
 * the request in 8 KiB blocks, and after each block the listener (if any) gets the share sent so
 * far, from 0 to 100.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class ProgressTypedFile extends TypedFile {

    public interface ProgressListener {
        void progress(double percentage);
    }

    private static final int BLOCK_SIZE = 8192;

    private final ProgressListener listener;

    public ProgressTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BLOCK_SIZE];
        long total = length();
        long sent = 0;
        try (InputStream in = new FileInputStream(file())) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                if (listener != null) {
                    listener.progress(total > 0 ? 100.0 * sent / total : 100.0);
                }
            }
        }
    }
}
