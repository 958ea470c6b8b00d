package com.briroro.waiqintong.services;

/**
 * Names the partial wake lock the background upload threads hold
 * (CommitLocationThread.class.getName()); it has no behaviour of its own.
 */
public final class CommitLocationThread {
}
