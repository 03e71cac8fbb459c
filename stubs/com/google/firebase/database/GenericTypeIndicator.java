// Stand-in for Firebase Realtime Database (not served here): carries a generic type to DataSnapshot.getValue.
package com.google.firebase.database;

/**
 * Subclass it anonymously, e.g. {@code new GenericTypeIndicator<Map<String, Item>>() {}}; the type
 * argument is read from that subclass.
 */
public abstract class GenericTypeIndicator<T> {
}
