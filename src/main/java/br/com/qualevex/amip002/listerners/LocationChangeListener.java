/*
 * Process-wide registry of LocationChange callbacks: objects register through addListener, and
 * notifyChangeLocation calls each registered callback in insertion order on the caller's thread.
 */
package br.com.qualevex.amip002.listerners;

import br.com.qualevex.amip002.interfaces.LocationChange;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LocationChangeListener {

    private static LocationChangeListener instance;
    private ConcurrentLinkedQueue<LocationChange> listeners = new ConcurrentLinkedQueue<LocationChange>();

    private LocationChangeListener() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static LocationChangeListener getInstance() {

        if (instance == null)
            instance = new LocationChangeListener();

        return instance;
    }


    public void clearAllListerners() {
        if (listeners != null)
            listeners.clear();


    }

    public void addListener(LocationChange locationChange) {

        // Duplicates are kept, so a listener added twice is notified twice, and removeListener
        // drops only one occurrence.
        listeners.add(locationChange);
    }

    public void removeListener(LocationChange locationChange) {

        try {
            listeners.remove(locationChange);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void notifyChangeLocation(){
        // The queue's iterator tolerates adds and removes during the loop, so a callback may
        // unregister itself without breaking the notification pass.
        for (LocationChange listener : listeners) {
            listener.onLocationChange();

        }
    }





}
