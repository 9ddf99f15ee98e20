/*
 * Mutable holder that pairs a double value with an int count.
 */
package com.galvera.Galvera.cache;

public final class NumberPair {
   public int count;
   public double value;

   public NumberPair(double value, int count) {
      this.value = value;
      this.count = count;
   }
}
