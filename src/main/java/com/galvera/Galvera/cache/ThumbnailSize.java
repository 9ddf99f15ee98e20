package com.galvera.Galvera.cache;

/**
 * Video thumbnails are available in three different sizes.
 */
public enum ThumbnailSize
{
    LOW,
    MEDIUM,
    HIGH,
}
