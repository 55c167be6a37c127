/*
 * A dialog fragment that shows a date picker opened on a given Calendar, or on today when none is
 * given. Dates later than five years before today cannot be chosen. The chosen date is reported
 * once to property-change listeners under the name "dataNascimento". Callers register a listener
 * with addPropertyChangeListener before the user picks; after each pick every listener is removed,
 * so the next showing needs a new registration.
 */
package br.com.qualevex.amip002.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Calendar calendar;
    /**
     * The listener registry belongs to this instance and is not saved with the fragment, so
     * listeners are lost if the system recreates it.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * The framework recreates a fragment through its no-argument constructor; calendar then stays
     * null and the picker opens on today.
     */
    public DatePickerFragment() {
    }

    public DatePickerFragment(final Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = calendar;
        if (calendar == null)
            c = Calendar.getInstance();

        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        // The limit keeps today's month and day but moves the year back five, so a user picking
        // now cannot pass that day five years back.
        final Calendar maxDate = Calendar.getInstance();

        // subtrai 5 anos da data atual
        maxDate.add(Calendar.YEAR, -5);

        ContextWrapper temacontext;

        // The Holo light dialog theme wraps the activity only on API 11 and above, where that
        // style exists; older versions use the activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            temacontext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        else
            temacontext = getActivity();

        DatePickerDialog dialog = new DatePickerDialog(temacontext, this, year, month, day);

        //Verificar com a versão do dispositivo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            dialog.getDatePicker().setMaxDate(maxDate.getTime().getTime());

        return dialog;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The Calendar starts from now, so the hour and minute it delivers are the current time,
        // not midnight.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.YEAR, year);

        // The old value 0 never equals a Calendar, so the event always fires.
        propertyChangeSupport.firePropertyChange("dataNascimento", 0, cal);

        // Every listener is dropped after one delivery, so a later pick notifies nobody until a
        // new listener is added.
        for (PropertyChangeListener propertyChangeListener : propertyChangeSupport.getPropertyChangeListeners())
            propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }
}
