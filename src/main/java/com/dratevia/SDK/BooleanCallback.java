/*
 * Single-method callback that hands one boolean result back to the caller.
 */
package com.dratevia.SDK;

public interface BooleanCallback {
    void onResult(final boolean value);
}
