// Stand-in for the customer-service plug-in's skin colours (com.qk.plugin.customservice.utils.ColorUtil,
// vendor jar, on no registry).
package com.qk.plugin.customservice.utils;

public class ColorUtil {
    public static final int GREEN = 0xFF2E9E4F;
}
