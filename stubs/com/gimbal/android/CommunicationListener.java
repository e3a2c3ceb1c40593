// Stand-in for the Gimbal SDK (com.gimbal.android), which no registry reached here serves: the
// beacon hardware and Gimbal's service are not rebuilt; only the members that the app calls.
package com.gimbal.android;

import java.util.Collection;
import java.util.List;

public abstract class CommunicationListener {

    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {
        return communications;
    }

    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push) {
        return communications;
    }

    public void onNotificationClicked(List<Communication> communications) {
    }
}
