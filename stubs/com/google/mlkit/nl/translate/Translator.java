/*
 * Stand-in for ML Kit's Translator (com.google.mlkit:translate, not served); Translation.getClient
 * makes the one implementation, which translates through Debian's apertium.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;

public interface Translator {
    Task<String> translate(String input);

    Task<Void> downloadModelIfNeeded();

    void close();
}
