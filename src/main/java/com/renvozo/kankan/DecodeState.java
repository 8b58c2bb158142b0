package com.renvozo.kankan;

/**
 * Per-thread decode permission; a new ThreadState starts as ALLOW.
 */
enum DecodeState {
    CANCEL, // Decode request canceled.
    ALLOW;  // Decode request allowed.
}
