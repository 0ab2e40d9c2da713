// Stand-in for the "com.ap" ad SDK: ApEventsListener, the events of every Ap ad.
package com.ap;

public interface ApEventsListener {

    void onLoaded(ApPreparedAd preparedAd);

    void onFailed(String error);

    void onClicked();

    void onOpened();

    void onClosed();

    void onLeaveApplication();
}
