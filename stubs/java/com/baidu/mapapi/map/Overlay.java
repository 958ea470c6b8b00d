// Stand-in for the Baidu map SDK's Overlay: the common supertype of everything kept in
// MapView.getOverlays(). It draws nothing.
package com.baidu.mapapi.map;

/**
 * Something placed on a MapView.
 */
public abstract class Overlay {
}
