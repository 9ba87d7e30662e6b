package com.lannoria.zgsdk;

/**
 * The game's player info that plugins may be given.
 */
public class ZGPlayerInfo {
}
