package com.garrinix.superview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class BoundedInput {
    private BoundedInput() {}

    // Reads at most maxBytes + 1 bytes so that an oversized input can be detected without buffering it all.
    static byte[] read(InputStream input, int maxBytes) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Each read is capped at the bytes left before the limit, so a 16384-byte limit stops
        // after 16385 bytes and the extra byte triggers the error.
        while ((count = input.read(buffer, 0, Math.min(buffer.length, maxBytes + 1 - output.size()))) != -1) {
            output.write(buffer, 0, count);
            if (output.size() > maxBytes) throw new IOException("input-too-large");
        }
        return output.toByteArray();
    }
}
