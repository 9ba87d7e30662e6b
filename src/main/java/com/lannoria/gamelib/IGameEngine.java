/*
 * The callers shown pass a method name and a JSON string.
 */
package com.lannoria.gamelib;

/**
 * The game engine that the SDK's messages go to.
 */
public interface IGameEngine {
    void sendToGame(String method, String data);
}
