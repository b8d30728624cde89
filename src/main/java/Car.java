/*
 * Holds two Integer fields and never assigns them directly: each write is routed through the
 * PropBinding advice. Each write site builds a JoinPoint from a static part prepared in
 * initJoinPoints. It wraps the assignment in a FieldSetClosure carrying this, target, value and
 * join point, and passes both to aroundFieldChange. The advice propagates the change to any bound
 * fields first and only then runs the closure, which calls the matching static body to assign the
 * field. The static block must finish before any constructor runs, because the constructor reads
 * those static parts.
 */
import PropertyBinding.Event;
import PropertyBinding.Listener;
import PropertyBinding.PropBinding;

import java.util.Random;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class Car extends Listener {

    /**
     * Public, so that PropBinding's reflective getField lookup can find it by name.
     */
    public Integer theInt;
    public Integer theOtherInt;

    // Static join point descriptions for each field write routed through PropBinding
    private static JoinPoint.StaticPart jpTheIntInit;
    private static JoinPoint.StaticPart jpTheOtherIntInit;
    private static JoinPoint.StaticPart jpDoSomething;
    private static JoinPoint.StaticPart jpDoAnotherthing;

    static {
        initJoinPoints();
    }

    public Car() {
        // Both fields start at 0, but each assignment happens only when the advice runs the
        // closure it is handed.
        Integer initialInt = new Integer(0);
        JoinPoint intPoint = Factory.makeJP(jpTheIntInit, this, this, initialInt);
        PropBinding.aspectOf().aroundFieldChange(
                new FieldSetClosure1(new Object[] {this, this, initialInt, intPoint}), intPoint);

        Integer initialOtherInt = new Integer(0);
        JoinPoint otherIntPoint = Factory.makeJP(jpTheOtherIntInit, this, this, initialOtherInt);
        PropBinding.aspectOf().aroundFieldChange(
                new FieldSetClosure3(new Object[] {this, this, initialOtherInt, otherIntPoint}), otherIntPoint);
    }

    /**
     * Dispatches a queued Event by field name: a change to theInt drives DoSomething, and a change
     * to theOtherInt drives DoAnotherthing.
     */
    protected void HandleEvent(Event e) {
        if (e.field == "theInt") {
            DoSomething(e.field, (Integer) e.oldval, (Integer) e.newval);
        }
        if (e.field == "theOtherInt") {
            DoAnotherthing(e.field, (Integer) e.oldval, (Integer) e.newval);
        }
    }

    /**
     * Writes theInt plus Gaussian noise scaled by 3 and truncated toward zero into theOtherInt.
     * For example, theInt 5 and a draw of -0.6 give 5 + (int)(-1.8) = 4. The guard passes for 99
     * of the 100 values nextInt(100) returns, and theInt must be non-null because it is unboxed.
     */
    public void DoSomething(String Fld, Integer oldVal, Integer newVal) {
        Random myRand = new Random();
        if (myRand.nextInt(100) > 0) {
            Integer newOtherInt = new Integer(theInt + (int)(3.0 * myRand.nextGaussian()));
            JoinPoint setPoint = Factory.makeJP(jpDoSomething, this, this, newOtherInt);
            PropBinding.aspectOf().aroundFieldChange(
                    new FieldSetClosure5(new Object[] {this, this, newOtherInt, setPoint}), setPoint);
        }
    }

    /**
     * Mirrors DoSomething: the candidate is theOtherInt plus the same scaled noise, and it is
     * written to theInt through the advice.
     */
    public void DoAnotherthing(String Fld, Integer oldVal, Integer newVal) {
        Random myRand = new Random();
        if (myRand.nextInt(100) > 100) {
            Integer newInt = new Integer(theOtherInt + (int)(3.0 * myRand.nextGaussian()));
            JoinPoint setPoint = Factory.makeJP(jpDoAnotherthing, this, this, newInt);
            PropBinding.aspectOf().aroundFieldChange(
                    new FieldSetClosure7(new Object[] {this, this, newInt, setPoint}), setPoint);
        }
    }

    // Bodies run by the closures once the advice proceeds; they perform the actual assignment
    static final void setTheIntBody0(Car thisCar, Car target, Integer value, JoinPoint point) {
        target.theInt = value;
    }

    static final void setTheOtherIntBody2(Car thisCar, Car target, Integer value, JoinPoint point) {
        target.theOtherInt = value;
    }

    static final void setTheOtherIntBody4(Car thisCar, Car target, Integer value, JoinPoint point) {
        target.theOtherInt = value;
    }

    static final void setTheIntBody6(Car thisCar, Car target, Integer value, JoinPoint point) {
        target.theInt = value;
    }

    /**
     * Builds one field-set static part per write site. The field name in each signature is what
     * aroundFieldChange uses for its lookup, so it must match the field the paired closure
     * assigns.
     */
    private static void initJoinPoints() {
        try {
            Factory factory = new Factory("Car.java", Class.forName("Car"));
            jpTheIntInit = factory.makeSJP("field-set",
                    factory.makeFieldSig("1", "theInt", "Car", "java.lang.Integer"), 19);
            jpTheOtherIntInit = factory.makeSJP("field-set",
                    factory.makeFieldSig("1", "theOtherInt", "Car", "java.lang.Integer"), 20);
            jpDoSomething = factory.makeSJP("field-set",
                    factory.makeFieldSig("1", "theOtherInt", "Car", "java.lang.Integer"), 36);
            jpDoAnotherthing = factory.makeSJP("field-set",
                    factory.makeFieldSig("1", "theInt", "Car", "java.lang.Integer"), 46);
        } catch (Throwable t) {
            // Rethrown undeclared, so a failure such as a missing class fails initialization of
            // Car.
            throw rethrow(t);
        }
    }

    /**
     * Casts to the inferred unchecked type T, so checked throwables leave without a throws clause.
     * It never returns; the return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
