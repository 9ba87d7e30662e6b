/*
 * Creates the player in onCreate after the base call and destroys it in onDestroy before the base
 * call, so the player lives as long as the activity.
 */
package com.lannoria.basic;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity player's activity: it holds the player that the game runs in.
 */
public class ZGUnityPlayerActivity extends Activity {
  /**
   * Protected so subclasses can reach the player; it is null until onCreate runs.
   */
  protected UnityPlayer mUnityPlayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mUnityPlayer = new UnityPlayer(this);
  }

  @Override
  protected void onDestroy() {
    mUnityPlayer.destroy();
    super.onDestroy();
  }
}
