/*
 * Stand-in for Scoreloop's leaderboard screen, a game server's scores that are not rebuilt here:
 * a plain empty screen.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class LeaderboardsScreenActivity extends Activity {
}
