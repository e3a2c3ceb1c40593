// Stand-in for the Gimbal SDK (com.gimbal.android), which no registry reached here serves: the
// beacon hardware and Gimbal's service are not rebuilt; only the members that the app calls.
// A run plays Gimbal's service by handing communications to the listeners that were added.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CommunicationManager {

    private static final CommunicationManager INSTANCE = new CommunicationManager();
    private final List<CommunicationListener> listeners = new ArrayList<>();

    public static CommunicationManager getInstance() {
        return INSTANCE;
    }

    public void addListener(CommunicationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CommunicationListener listener) {
        listeners.remove(listener);
    }

    public void deliverForVisit(Collection<Communication> communications, Visit visit) {
        for (CommunicationListener listener : new ArrayList<>(listeners)) {
            listener.presentNotificationForCommunications(communications, visit);
        }
    }

    public void deliverForPush(Collection<Communication> communications, Push push) {
        for (CommunicationListener listener : new ArrayList<>(listeners)) {
            listener.presentNotificationForCommunications(communications, push);
        }
    }

    public void deliverClick(List<Communication> communications) {
        for (CommunicationListener listener : new ArrayList<>(listeners)) {
            listener.onNotificationClicked(communications);
        }
    }
}
