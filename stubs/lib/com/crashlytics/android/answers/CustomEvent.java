// Stand-in for Answers' CustomEvent (not served): a named event.
package com.crashlytics.android.answers;

public class CustomEvent {

    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
