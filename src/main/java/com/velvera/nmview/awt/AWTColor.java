/*
 * Three translucent colors; alpha 128 is about half opaque and 64 about a quarter.
 */
package com.velvera.nmview.awt;

import java.awt.Color;

public class AWTColor
{
    public static final Color LIGHT_RED_COLOR = new Color(255, 0, 0, 128);
    public static final Color LIGHT_GREEN_COLOR = new Color(0, 255, 0, 64);
    public static final Color LIGHT_YELLOW_COLOR = new Color(255, 255, 0, 128);
}
