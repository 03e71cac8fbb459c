/*
 * Deprecated holder of four public reaction counters. They start null, and setAllToZero sets all
 * four to 0.
 */
package com.priredex.android.domain;

/**
 * Reactions model class
 */
@Deprecated
public class Reactions {

    public Integer reaction1;
    public Integer reaction2;
    public Integer reaction3;
    public Integer reaction4;

    public void setAllToZero() {
        this.reaction1 = 0;
        this.reaction2 = 0;
        this.reaction3 = 0;
        this.reaction4 = 0;
    }
}
