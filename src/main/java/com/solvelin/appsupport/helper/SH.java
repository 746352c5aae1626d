package com.solvelin.appsupport.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SH {

    /**
     * Copies from <b>in</b> to <b>out</b> using a buffer of 16kb
     */
    public static void pipeStream(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
        int read;
        byte[] buffer = new byte[1024 * 16];
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /**
     * Reads bytes from <b>in</b> and writes to all streams in <b>outs</b> using a buffer of 16kb
     */
    public static void pipeStream(@NonNull InputStream in, @NonNull OutputStream... outs) throws IOException {
        int read;
        byte[] buffer = new byte[1024 * 16];
        while ((read = in.read(buffer)) != -1)
            for (OutputStream out : outs)
                out.write(buffer, 0, read);
    }

    /**
     * Reads bytes from <b>in</b> and writes to all streams in <b>outs</b> using a buffer of 16kb,
     * then closes all the streams, ignoring close errors
     */
    public static void pipeStreamAndClose(@NonNull InputStream in, @NonNull OutputStream... outs) throws IOException {
        try {
            if (outs.length == 1)
                pipeStream(in, outs[0]);
            else if (outs.length >= 2)
                pipeStream(in, outs);
        } finally {
            closeStreamSafe(in);
            for (OutputStream out : outs)
                closeStreamSafe(out);
        }
    }

    public static void closeStreamSafe(@Nullable Closeable stream) {
        if (stream != null)
            try {
                stream.close();
            } catch (Throwable e) {
            }
    }

}
