// Stand-in for FirebaseUI's common module (not served here): the kinds of change an adapter is told about.
package com.firebase.ui.common;

public enum ChangeEventType {
    ADDED, CHANGED, REMOVED, MOVED
}
