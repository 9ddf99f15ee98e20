/*
 * Two center kinds: parse uppercases its input for valueOf, and toString lowercases, so "label"
 * round-trips.
 */
package com.galvera.Galvera.cache;

import android.annotation.SuppressLint;

public enum CenterType {
   LABEL,
   LOGO;

   @SuppressLint("DefaultLocale")
   public static CenterType parse(String centerType) {
      return valueOf(centerType.toUpperCase());
   }

   @Override
   @SuppressLint("DefaultLocale")
   public final String toString() {
      return this.name().toLowerCase();
   }
}
