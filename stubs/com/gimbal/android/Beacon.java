// Stand-in for the Gimbal SDK (com.gimbal.android), which no registry reached here serves: the
// beacon hardware and Gimbal's service are not rebuilt; only the members that the app calls.
package com.gimbal.android;

public class Beacon {

    private final String name;

    public Beacon(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
