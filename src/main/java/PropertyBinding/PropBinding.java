/*
 * Singleton aspect that keeps public fields of bound objects in step. Mappings maps each source
 * key "object:field" to a Hashtable of bindings keyed by destination "object:field". On each
 * advised write, the advice looks up the source key and pushes the new value through every binding
 * via PropagateUpdate, and only afterward runs the closure that assigns the source.
 * PropagateUpdate compares, logs, writes the destination reflectively, queues an Event on it and
 * recurses into that destination's own bindings. Registration and propagation both hold the
 * PropBinding.class lock, so they never interleave.
 */
package PropertyBinding;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@Aspect

public class PropBinding {

    /**
     * One propagation step: the binding to follow plus the values its source moved between. In
     * recursive steps these are the previous destination's old and new values.
     */
    class ChangeEvent {

        public Binding b;
        public Object oldval;
        public Object newval;

        public ChangeEvent(Binding b, Object oldval, Object newval) {
            this.b = b;
            this.oldval = oldval;
            this.newval = newval;
        }
    }
    private static Hashtable Mappings;
    private static Connection DBConn;
    private static PreparedStatement DBStmt;
    static {
        Mappings = new Hashtable();

        // If the driver or connection fails, the trace is printed and DBStmt stays null. Changes
        // then propagate without being recorded.
        try {
            Class.forName("org.postgresql.Driver");
            DBConn = DriverManager.getConnection("jdbc:postgresql://localhost/exampledb", "exampleuser", "");
            DBStmt = DBConn.prepareStatement("insert into interaction values (?, ?, ?, ?);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one binding, then depth first every binding whose source is the field just written.
     * The destination's value is read before anything changes, so the log and the Event carry its
     * previous value.
     */
    private void PropagateUpdate(ChangeEvent e) {
        try {

            boolean comparison;
            Object newDstVal = e.newval;
            Object oldDstVal = e.b.dstField.get(e.b.dstObj);

            // A transform is invoked on the source object with the new source value, and its
            // result, not the raw value, is compared and stored.
            if (e.b.xfrmMethod != null) {
                newDstVal = e.b.xfrmMethod.invoke(e.b.srcObj, e.newval);
            }

            // Two nulls count as equal and one null as a change; otherwise compareTo decides. For
            // example, a stored Integer 5 against an incoming 5 is equal, so nothing is written,
            // queued, logged or recursed, which is what ends a chain that returns to a field
            // already holding the value.
            if (newDstVal == null && oldDstVal == null) {
                comparison = true;
            } else if (newDstVal == null) {
                comparison = false;
            } else if (oldDstVal == null) {
                comparison = false;
            } else {
                comparison = ((Comparable) oldDstVal).compareTo(newDstVal) == 0;
            }


            if (!comparison) {
                if (DBStmt != null) {
                    DBStmt.setString(1, String.valueOf(System.currentTimeMillis()));
                    DBStmt.setString(2, e.b.srcObj.toString());
                    DBStmt.setString(3, e.b.dstObj.toString());
                    DBStmt.setString(4, e.b.eventName);
                    DBStmt.executeUpdate();
                }

                Log.write(this, e.b.srcObj + " :: " + e.b.srcFld + " (" + e.oldval + ", " + e.newval + ")  --> " + e.b.dstObj + " :: " + e.b.dstFld + "  (" + oldDstVal + ", " + newDstVal + ") :  " + e.b.eventName);

                // The write is made directly by reflection rather than through aroundFieldChange,
                // so the recursion below is the only way it spreads further.
                e.b.dstField.set(e.b.dstObj, newDstVal);

                // The destination must extend Listener or the cast throws; its queue is appended
                // while holding the destination object's monitor.
                synchronized (e.b.dstObj) {
                    ((Listener) e.b.dstObj).NotificationQueue.addLast(new Event(e.b.dstFld, oldDstVal, newDstVal));
                }

                // Follows bindings whose source is this destination field, passing the
                // destination's old and new values as the next source change.
                Hashtable h = (Hashtable) Mappings.get(e.b.dstObj + ":" + e.b.dstFld);

                if (h != null) {
                    Enumeration ee = h.elements();

                    while (ee.hasMoreElements()) {
                        PropagateUpdate(new ChangeEvent((Binding) ee.nextElement(), oldDstVal, newDstVal));
                    }
                }
            }
        } catch (Exception ex) {
            // A failure ends only this step and its recursion. Effects already made, such as an
            // inserted row or a written field, stay in place, and the caller's loop moves on to
            // its next binding.
            Log.write(this, "Exception in HandleBinding: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Registers the bindings in order and stops at the first rejection, returning false; bindings
     * registered before it stay registered. An empty b returns true.
     */
    public static boolean addBindings(BoundProperties b) {

        boolean ret = true;

        try {

            int cnt = 0;

            while (cnt < b.bindings.size() && ret == true) {
                ret = ret && addBindingsSimple((Binding) b.bindings.get(cnt));
                cnt++;
            }

            return ret;

        } catch (Exception e) {
            Log.write(null, "addBindings: Exception" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rejections throw BindingException, which the surrounding catch turns into a logged false, so
     * callers only ever see a boolean.
     */
    private static boolean addBindingsSimple(Binding b) throws BindingException {

        synchronized (PropBinding.class) {
            
            try {

                if (b.srcField == null ||
                        b.dstField == null ||
                        b.srcObj   == null ||
                        b.dstObj   == null)
                    throw new BindingException("Source and Destination Fields don't exist");

                // When a destination notification method is set, its signature must be (String,
                // destination type, destination type).
                if ((b.dstMethod != null && b.dstSig[1] != b.dstField.getType()) ||
                        (b.dstMethod != null && b.dstSig[2] != b.dstField.getType()) ||
                        (b.dstMethod != null && b.dstSig[0] != String.class) ||
                        (b.dstMethod != null && b.dstMethod == null))
                    throw new BindingException("Destination notification method error");

                // As a whole, this throws only when the two field types differ and no transform
                // method is set.
                if (b.srcField.getType() != b.dstField.getType() &&
                        (b.srcField.getType() == b.dstField.getType() || b.xfrmMethod == null))
                    throw new BindingException("Types not identical and no transform method provided");

		// Checks only the interfaces each field type declares itself; Integer declares Comparable
		// and passes.
		if (!Arrays.asList(b.dstField.getType().getInterfaces()).contains(java.lang.Comparable.class) ||
		    !Arrays.asList(b.srcField.getType().getInterfaces()).contains(java.lang.Comparable.class))
		    throw new BindingException("Types not comparable");
			

                // When a transform is set, its first parameter must be the source field type and
                // its return type the destination field type.
                if (b.xfrmMethod != null &&
                        (b.xfrmMethod == null || b.xfrmSig[0] != b.srcField.getType() ||
                        b.xfrmMethod.getReturnType() != b.dstField.getType()))
                    throw new BindingException("Transform method error");

                // The key joins the object's toString and the field name with a colon, the same
                // form that aroundFieldChange and PropagateUpdate look up.
                Hashtable h = (Hashtable) Mappings.get(b.srcObj + ":" + b.srcFld);

                // For a source seen for the first time, the binding's spareTable becomes its
                // table. Otherwise the binding goes into the existing table keyed by destination,
                // so a repeated destination replaces the earlier binding.
                if (h == null) {
                    Mappings.put(b.srcObj + ":" + b.srcFld, b.spareTable);
                } else {
                    // If we are already listening on that source, then only ADD
                    h.put(b.dstObj + ":" + b.dstFld, b);
                }

                return true;

            } catch (Exception e) {
                Log.write(null, "Exception in addBindingsSimple: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Matches writes to any public field of type Object or a subtype, except writes made by code
     * in PropertyBinding.
     */
    @Pointcut("(set(public java.lang.Object+ *) && !within(PropertyBinding.*))")
    void fieldChangePointcut(){}

    /**
     * Runs in place of the write. If the target's key has a table, each binding is propagated with
     * the field's current value as old and the first join point argument as new; only then does
     * the closure assign. The lock handles writes from different threads one at a time.
     */
    @Around("fieldChangePointcut()")
    public void aroundFieldChange (AroundClosure aroundClosure, JoinPoint joinPoint) {
        try {
            synchronized (PropBinding.class) {
                try {

                    // The join point must have a target; getField finds only public fields,
                    // matching the pointcut.
                    Class  srcCls = joinPoint.getTarget().getClass();
                    String srcFld = joinPoint.getStaticPart().getSignature().getName();
                    Object srcObj = joinPoint.getTarget();
                    Field  srcField = srcCls.getField(srcFld);
                    Hashtable h = (Hashtable) Mappings.get(srcObj + ":" + srcFld);

                    if (h != null) {

                        // Read before the closure runs, so this is still the value the field held
                        // before this write.
                        Object oldval = srcField.get(srcObj);
                        Object newval = joinPoint.getArgs()[0];

                        Log.write(this, "FieldChange ==> " + srcFld + "/" + srcObj + " ==> Oldval = " + oldval + " Newval = " + newval);

                        Enumeration ee = h.elements();

                        while (ee.hasMoreElements()) {
                            PropagateUpdate(new ChangeEvent((Binding) ee.nextElement(), oldval, newval));
                        }
                    }

                    // proceed
                    Conversions.voidValue(aroundClosure.run(new Object[0]));

                } catch (Exception e) {
                    // The run call sits inside this try, so any exception earlier in the block is
                    // logged and the field write itself is skipped.
                    Log.write(this, "Exception in FieldChange: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // Throwables the inner catch lets through, such as Errors, leave unchanged through
            // rethrow.
            throw rethrow(t);
        }
    }


    private static final Throwable initFailureCause;

    public static final PropBinding perSingletonInstance;

    static {
        // Static initializers run in source order, so this runs after Mappings and the database
        // setup. A constructor failure is kept as the cause rather than failing class loading.
        PropBinding instance = null;
        Throwable failureCause = null;
        try {
            instance = new PropBinding();
        } catch (Throwable initThrowable) {
            failureCause = initThrowable;
        }
        initFailureCause = failureCause;
        perSingletonInstance = instance;
    }

    /**
     * Every advised write in Car and binding_aspj calls this, so a failed construction makes each
     * of them throw NoAspectBoundException carrying the original cause.
     */
    public static PropBinding aspectOf() {
        if(perSingletonInstance == null) {
            throw new NoAspectBoundException("PropertyBinding_PropBinding", initFailureCause);
        }
        return perSingletonInstance;
    }

    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    /**
     * Same unchecked rethrow as in Car.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
