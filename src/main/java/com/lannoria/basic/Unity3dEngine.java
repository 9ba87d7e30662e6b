/*
 * Every message goes to the same Unity game object, GAME_OBJECT, so the game needs an object of
 * that name with a method for each name sent.
 */
package com.lannoria.basic;

import android.app.Activity;

import com.lannoria.gamelib.IGameEngine;
import com.unity3d.player.UnityPlayer;

/**
 * Hands the SDK's messages to the game through the Unity player.
 */
public class Unity3dEngine implements IGameEngine {
  private static final String GAME_OBJECT = "ZGSDKCallback";

  public Unity3dEngine(Activity activity) {
  }

  @Override
  public void sendToGame(String method, String data) {
    UnityPlayer.UnitySendMessage(GAME_OBJECT, method, data);
  }
}
