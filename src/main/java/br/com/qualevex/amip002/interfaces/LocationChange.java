/*
 * Callback that LocationChangeListener invokes on each registered implementer when notified.
 */
package br.com.qualevex.amip002.interfaces;

public interface LocationChange {

    void onLocationChange();

}
