// Stand-in for the Gimbal SDK (com.gimbal.android), which no registry reached here serves: the
// beacon hardware and Gimbal's service are not rebuilt; only the members that the app calls.
package com.gimbal.android;

public class Communication {

    private final String title;
    private final long deliveryDate;

    public Communication(String title, long deliveryDate) {
        this.title = title;
        this.deliveryDate = deliveryDate;
    }

    public String getTitle() {
        return title;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }
}
