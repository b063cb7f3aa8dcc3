// Small replacement for the com.dh SDK's encoding helper: Base64 without line breaks.
package com.dh.framework.utils;

import java.util.Base64;

public class DHSecurityUtils {

    public static class Base64Utils {

        public static String encode(byte[] data) {
            return Base64.getEncoder().encodeToString(data);
        }
    }
}
