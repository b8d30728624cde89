/*
 * Change notice queued on a Listener: the field name, its previous value and its new value.
 */
package PropertyBinding;

public final class Event {

    public String field;
    public Object oldval;
    public Object newval;

    public Event(String field, Object oldval, Object newval) {
        this.field = field;
        this.oldval = oldval;
        this.newval = newval;
    }
}
