// Stand-in for React Native's ViewManager; this module has no views, so it is empty.
package com.facebook.react.uimanager

/**
 * This is empty and not generic, unlike React Native's ViewManager, which takes view and
 * shadow-node type parameters.
 */
abstract class ViewManager
