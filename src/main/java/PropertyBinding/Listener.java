/*
 * Gives each subclass a background consumer: Events added to NotificationQueue are removed oldest
 * first by the thread that start launches, and are passed one at a time to HandleEvent.
 */
package PropertyBinding;

import java.util.LinkedList;

/**
 * A Listener receives the Events that PropBinding queues when one of its bound fields changes.
 * After start, its own thread takes them in order and hands each to HandleEvent.
 */
public abstract class Listener {

    // Touched only under this object's monitor; nothing notifies, so the thread polls it.
    LinkedList NotificationQueue = new LinkedList();

    public void start() {
        new Thread(new Runnable() {
            public void run() {
                Listen();
            }
        }).start();
    }

    /**
     * Each Event is taken under the monitor, and handled outside it, so PropBinding can queue
     * more while HandleEvent runs.
     */
    private void Listen() {
        while (true) {
            Event e = null;
            synchronized (this) {
                if (!NotificationQueue.isEmpty()) {
                    e = (Event) NotificationQueue.removeFirst();
                }
            }
            if (e != null) {
                HandleEvent(e);
            } else {
                try {
                    // An empty queue costs a 10 ms sleep per pass. An interrupt ends the loop only
                    // when it is seen in this sleep, and a runtime exception from HandleEvent also
                    // ends the thread.
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    protected abstract void HandleEvent(Event e);
}
