/*
 * Keeps one process-wide theme name in a static field starting at "mad"; setCurrentTheme stores
 * "holo_dark" or "holo_light" as given and replaces any other value, null included, with "mad".
 */
package com.mad.ad;

public class AdStyleManager {
   public static final String THEME_DEFAULT = "mad";
   public static final String THEME_HOLO_DARK = "holo_dark";
   public static final String THEME_HOLO_LIGHT = "holo_light";
   private static String currentTheme = "mad";

   public static String getCurrentTheme() {
      return currentTheme;
   }

   public static void setCurrentTheme(String theme) {
      if(!"holo_dark".equals(theme) && !"holo_light".equals(theme)) {
         theme = "mad";
      }

      currentTheme = theme;
   }
}
