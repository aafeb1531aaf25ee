package com.selsalor.karaoke.client.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of a string, as the Proxy-Authorization header needs it.
 */
public class Base64Encoder {

    private final String s;

    public Base64Encoder(String s) {
        this.s = s;
    }

    public String processString() {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
