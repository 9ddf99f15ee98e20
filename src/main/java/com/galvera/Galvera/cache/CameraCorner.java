package com.galvera.Galvera.cache;

/**
 * Enum to understand the current facecam position
 */
public enum CameraCorner
{
    /**
     * Each string is the exact text matched against a video's camera_corner value.
     */
    BOTTOM_RIGHT ("BottomRight"),
    BOTTOM_LEFT  ("BottomLeft"),
    TOP_RIGHT    ("TopRight"),
    TOP_LEFT     ("TopLeft")
    ;
    private String value;
    
    private CameraCorner(String value)
    {
        this.value = value;
    }
    
    // Maps 'in' to a defined value if it matches any of the defined values
    public static CameraCorner fromValue(String in)
    {
        CameraCorner outCorner = null;
        if (in != null)
        {
            for (CameraCorner e : CameraCorner.values())
            {
                // Matching is exact and case-sensitive, so "bottomright" gives null; null or
                // unknown input returns null rather than throwing.
                if (in.equals(e.value))
                {
                    outCorner = e;
                    break;
                }
            }
        }
        return outCorner;
    }
}
