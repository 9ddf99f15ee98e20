package com.galvera.Galvera.cache;

/**
 * File types a video and its facecam are available in.
 */
public enum VideoFormat
{
    MP4,
    M3U8,
}
