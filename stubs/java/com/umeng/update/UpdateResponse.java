/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: no Maven
 * registry serves it. Written from the app's callers only.
 */
package com.umeng.update;

/**
 * Details of an available update. The stand-in never finds one, so it never makes one either.
 */
public class UpdateResponse {
}
