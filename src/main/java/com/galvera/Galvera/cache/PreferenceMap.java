/*
 * Key-value store of mixed types held in an untyped HashMap. Each typed getter casts the stored
 * value and falls back to the caller's default when the key is absent or the cast or unboxing
 * throws. put both stores the value and reports the change to
 * GalveraNativeBridge.storeKeyChangedEvent.
 */
package com.galvera.Galvera.cache;

import com.galvera.Galvera.communication.GalveraNativeBridge;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class PreferenceMap {
   /**
    * Public, so writes made directly on this map skip the native change event that put sends.
    */
   public Map values = null;

   public PreferenceMap() {
      this.values = new HashMap();
   }

   /**
    * No numeric conversion: a stored Integer under this key fails the Float cast, the exception is
    * swallowed, and the default comes back. A key mapped to null also returns the default, because
    * unboxing throws.
    */
   public final float getFloat(String key, float defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            defaultValue = ((Float)this.values.get(key)).floatValue();
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final int getInt(String key, int defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            defaultValue = ((Integer)this.values.get(key)).intValue();
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final long getLong(String key, long defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            defaultValue = ((Long)this.values.get(key)).longValue();
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   /**
    * Unlike the primitive getters, a key mapped to null returns null, not the default, because
    * containsKey is true and a null casts cleanly.
    */
   public final String getString(String key, String defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            return (String)this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final ByteBuffer getByteBuffer(String key, ByteBuffer defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            return (ByteBuffer)this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   /**
    * Overwrites any earlier value for the same key and sends the event on every call, even when
    * the value is unchanged.
    */
   public final void put(String key, Object value) {
      this.values.put(key, value);
      GalveraNativeBridge.storeKeyChangedEvent(key, value);
   }

   public final boolean getBoolean(String key, boolean defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            defaultValue = ((Boolean)this.values.get(key)).booleanValue();
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   /**
    * The array getters return the stored array itself, so changing its elements changes the map's
    * value without a change event.
    */
   public final float[] getFloatArray(String key, float[] defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            return (float[])this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final int[] getIntArray(String key, int[] defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            return (int[])this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final long[] getLongArray(String key, long[] defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            return (long[])this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final Object[] getObjectArray(String key, Object[] defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            return (Object[])this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final String[] getStringArray(String key, String[] defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            return (String[])this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   public final boolean[] getBooleanArray(String key, boolean[] defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            return (boolean[])this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   /**
    * Returns whatever is stored with no cast, including null for a key that is present.
    */
   public final Object getObject(String key, Object defaultValue) {
      try {
         if(this.values.containsKey(key)) {
            defaultValue = this.values.get(key);
         }
      } catch (Exception e) {
      }

      return defaultValue;
   }

   @Override
   public final String toString() {
      return this.values.toString();
   }
}
