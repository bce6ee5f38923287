/*
 * Interface of three no-argument lifecycle calls: reset, start and stop.
 */
package com.torsavio.android.alarm;

public interface AlarmManager {
    void reset();

    void start();

    void stop();
}
