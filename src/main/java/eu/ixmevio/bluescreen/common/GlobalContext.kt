/*
 * Shared constants for the app's web addresses, the channel index, the channel list period and the
 * default channel's stream and title.
 */
package eu.ixmevio.bluescreen.common

const val YOUTUBE_URL: String = "https://www.youtube.com"

const val GOOGLE_URL: String = "https://www.google.com"

const val CHANNELS_URL: String = "https://streams.example/apk/index.json"

const val CHANNEL_LIST_PERIOD: Long = 3600000L

const val DEFAULT_CHANNEL_URI: String = "https://streams.example/video/live/cgtn_english_hd.m3u8"

/**
 * The title that MainActivity sets at start.
 */
const val DEFAULT_CHANNEL_NAME: String = "CGTN English"
