/*
 * Tests PropBinding by calling its around advice directly. Node is a Listener with public fields
 * and methods to bind, and writeLevel builds the join point and closure that a write to Node.level
 * would pass. Each test registers bindings with addBindings, writes a level, and then inspects the
 * destination fields or the Events collected by the destination's thread.
 */
package PropertyBinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;

public class PropBindingTest {

    public static class Node extends Listener {
        public Integer level = new Integer(0);
        public String label = "";
        /**
         * A Vector, so the listener thread's adds and the test thread's reads are synchronized.
         */
        public Vector events = new Vector();

        protected void HandleEvent(Event e) {
            events.add(e);
        }

        public String Label(Integer i) {
            return "L" + i;
        }

        public String Shout(String s) {
            return s + "!";
        }

        public Integer Twice(Integer i) {
            return i * 2;
        }

        public void Notify(String fld, Integer oldval, String newval) {
        }
    }

    private static final JoinPoint.StaticPart LEVEL_SET;

    static {
        Factory factory = new Factory("PropBindingTest.java", PropBindingTest.class);
        LEVEL_SET = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "level", "PropertyBinding.PropBindingTest$Node", "java.lang.Integer"), 1);
    }

    // Writes target.level as the woven code does: through the around advice and a closure.
    private static void writeLevel(final Node target, final Integer value) {
        // The join point names target as the written object and value as the new value. The
        // closure's run does the actual store, so level changes only if the advice runs it.
        JoinPoint point = Factory.makeJP(LEVEL_SET, null, target, value);
        PropBinding.aspectOf().aroundFieldChange(new AroundClosure(new Object[] {target, value, point}) {
            public Object run(Object[] args) {
                target.level = value;
                return null;
            }
        }, point);
    }

    @Test
    public void pairWritesDestinationAndNotifiesIt() throws Exception {
        Node a = new Node();
        Node b = new Node();
        assertTrue(PropBinding.addBindings(new BoundProperties(a, "level", b, "level", null, null, null, null, "Pair")));
        b.start();

        writeLevel(a, 7);

        assertEquals(Integer.valueOf(7), b.level);
        // Events arrive on b's own thread, so the test polls up to 500 times at 10 ms, about 5 s.
        // b.level, by contrast, is already set when writeLevel returns.
        for (int i = 0; i < 500 && b.events.isEmpty(); i++) {
            Thread.sleep(10);
        }
        Event e = (Event) b.events.get(0);
        assertEquals("level", e.field);
        assertEquals(0, e.oldval);
        assertEquals(7, e.newval);
    }

    @Test
    public void pairStillRunsWithoutTheDatabaseDriver() throws Throwable {
        // A second copy of these classes, loaded without the JDBC driver, has no statement.
        Vector urls = new Vector();
        // Every class path entry that contains postgresql is dropped. Using the platform loader as
        // parent keeps the application loader's copy of the driver out of reach.
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!path.contains("postgresql")) {
                urls.add(new File(path).toURI().toURL());
            }
        }
        ClassLoader loader = new URLClassLoader((URL[]) urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Class test = loader.loadClass(PropBindingTest.class.getName());
        try {
            test.getMethod("pairWritesDestinationAndNotifiesIt").invoke(test.getConstructor().newInstance());
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwrapping lets an assertion failure inside the copy fail this test directly.
            throw e.getCause();
        }
    }

    @Test
    public void transformFillsDestinationWithItsResult() throws Exception {
        Node a = new Node();
        Node b = new Node();
        assertTrue(PropBinding.addBindings(new BoundProperties(a, "level", b, "label",
                "Label", new Class[] {Integer.class}, null, null, "Xfrm")));

        writeLevel(a, 3);

        // Label receives the new level 3 and returns "L3", which lands in b.label.
        assertEquals("L3", b.label);
    }

    @Test
    public void ringReachesEveryMemberAndEnds() throws Exception {
        Node a = new Node();
        Node b = new Node();
        Node c = new Node();
        // Three objects and three event names form a ring. Writing b must reach a and c, and the
        // test returning at all shows that the propagation stops.
        assertTrue(PropBinding.addBindings(new BoundProperties(new Object[] {a, b, c},
                new String[] {"level", "level", "level"}, new String[] {"R0", "R1", "R2"})));

        writeLevel(b, 4);

        assertEquals(Integer.valueOf(4), a.level);
        assertEquals(Integer.valueOf(4), b.level);
        assertEquals(Integer.valueOf(4), c.level);
    }

    @Test
    public void rejectsBindingsThatDoNotFit() throws Exception {
        Node a = new Node();
        Node b = new Node();
        // Each case breaks a different fit: a missing source field, an Integer level into a String
        // label, Shout taking a String instead of the Integer value, Twice returning an Integer
        // for a String field, and a Notify destination method.
        assertFalse(PropBinding.addBindings(new BoundProperties(a, "missing", b, "level", null, null, null, null, "E")));
        assertFalse(PropBinding.addBindings(new BoundProperties(a, "level", b, "label", null, null, null, null, "E")));
        assertFalse(PropBinding.addBindings(new BoundProperties(a, "level", b, "label",
                "Shout", new Class[] {String.class}, null, null, "E")));
        assertFalse(PropBinding.addBindings(new BoundProperties(a, "level", b, "label",
                "Twice", new Class[] {Integer.class}, null, null, "E")));
        assertFalse(PropBinding.addBindings(new BoundProperties(a, "level", b, "level", null, null,
                "Notify", new Class[] {String.class, Integer.class, String.class}, "E")));
    }
}
