/*
 * Exposes a single permission name as a compile-time string constant.
 */
package com.lanveria.bazilua;

public final class Manifest { 
    public static final class permission {
        public static final String bazi = "getui.permission.GetuiService.com.lanveria.bazi";
    }
}
