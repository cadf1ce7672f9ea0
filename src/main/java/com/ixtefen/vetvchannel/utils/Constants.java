package com.ixtefen.vetvchannel.utils;

/**
 * Values shared by the screens.
 */
public class Constants {
    /**
     * Screen width in pixels, stored by the splash screen.
     */
    public static int SCREEN_WIDTH;

    /**
     * YouTube Data API v3 key; a placeholder for the app's own.
     */
    public static final String YOUTUBE_API_KEY = "YOUR_API_KEY";

    /**
     * Id of the app's YouTube channel, whose recent videos What to view lists; a placeholder for
     * the app's own.
     */
    public static final String YOUTUBE_CHANNEL_ID = "YOUR_CHANNEL_ID";

    /**
     * Base of the YouTube Data API v3 calls.
     */
    public static final String YOUTUBE_API_URL = "https://www.googleapis.com/youtube/v3/";
}
