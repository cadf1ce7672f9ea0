package com.ixtefen.vetvchannel.utils;

/**
 * Values shared by the screens.
 */
public class Constants {
    /**
     * Screen width in pixels, stored by the splash screen.
     */
    public static int SCREEN_WIDTH;
}
