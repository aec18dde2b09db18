package com.wt.smallprint.help;

/** Tells a converter's worker to stop: raised by the screen, read by the worker before each page. */
public class FlagStop {

    private volatile boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
