// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API is not served
// by any registry); the stand-in player never fails, so it has no values.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
