/*
 * Keeps a static registry that maps any command object to the observers subscribed to it, and
 * calls those observers when that command is notified as a success or an error. Registration
 * changes and snapshots share the class lock, while callbacks run outside it on a copied array, so
 * an observer may subscribe or unsubscribe during a callback.
 */
package com.ei.utils;

import java.util.HashMap;
import java.util.Vector;

public class ObserverService {
    public interface ObserverInterface {
        void notifyObserver(Object command);

        void notifyError(Object command);
    }

    /**
     * Keys are matched by equals and hashCode, and an entry exists only while it has at least one
     * observer.
     */
    private static HashMap<Object, Vector<ObserverInterface>> observers = new HashMap<Object, Vector<ObserverInterface>>();

    public static void notify(Object command) {
        ObserverInterface[] snapshot = snapshot(command);
        if (snapshot != null) {
            for (ObserverInterface observer : snapshot) {
                observer.notifyObserver(command);
            }
        }
    }

    private synchronized static ObserverInterface[] snapshot(Object command) {
        Vector<ObserverInterface> vector = observers.get(command);
        return vector == null ? null : vector.toArray(new ObserverInterface[0]);
    }

    public static void notifyError(Object command) {
        ObserverInterface[] snapshot = snapshot(command);
        if (snapshot != null) {
            for (ObserverInterface observer : snapshot) {
                observer.notifyError(command);
            }
        }
    }

    /**
     * A repeated subscription of the same observer to a command is ignored, so that observer is
     * called once per notification.
     */
    public synchronized static void subscribe(Object command, ObserverInterface observer) {
        if (observers.containsKey(command)) {
            if (!observers.get(command).contains(observer)) {
                observers.get(command).add(observer);
            }
        } else {
            Vector<ObserverInterface> vector = new Vector<ObserverInterface>();
            vector.add(observer);
            observers.put(command, vector);
        }
    }

    public synchronized static void unSubscribe(Object command, ObserverInterface observer) {
        if (observers.containsKey(command)) {
            Vector<ObserverInterface> vector = observers.get(command);
            if (vector.contains(observer)) {
                // Removing the whole entry for the last observer makes snapshot return null, so
                // notify then does nothing.
                if (vector.size() == 1) {
                    observers.remove(command);
                } else {
                    vector.remove(observer);
                }
            }
        }
    }

    public synchronized static void unSubscribe(ObserverInterface observer) {
        // Keys are copied first because the nested call may remove entries from the map.
        Object[] commands = observers.keySet().toArray();
        for (Object command : commands) {
            if (observers.get(command).contains(observer)) {
                unSubscribe(command, observer);
            }
        }
    }


}
