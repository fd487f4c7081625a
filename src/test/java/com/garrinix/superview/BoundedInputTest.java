/*
 * Checks that BoundedInput.read accepts a stream of exactly its byte limit and throws IOException
 * as soon as the stream holds one byte more.
 */
package com.garrinix.superview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class BoundedInputTest {
    @Test public void inputAtTheLimitPassesAndOneByteOverFails() throws IOException {
        assertEquals(5000, BoundedInput.read(new ByteArrayInputStream(new byte[5000]), 5000).length);
        assertThrows(IOException.class, () -> BoundedInput.read(new ByteArrayInputStream(new byte[5001]), 5000));
    }
}
