/*
 * Demo entry point. It creates two Cars and binds myCar1.theInt to myCar2.theInt, myCar2.theInt to
 * myCar1.theOtherInt, and myCar2.theOtherInt back to myCar1.theInt. It then starts both cars and
 * sets myCar1.theInt to 5 through the advice, so that the change spreads across the bindings.
 */
import PropertyBinding.BoundProperties;
import PropertyBinding.Log;
import PropertyBinding.PropBinding;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class binding_aspj {

    // Static join point description for the field write in main
    private static JoinPoint.StaticPart jpSetTheInt;

    static {
        initJoinPoints();
    }

    public static void main(String[] args) {
        try {
            Car myCar1 = new Car();
            Car myCar2 = new Car();

            // Bindings must be registered before the write below, because the advice consults
            // Mappings only when a write happens.
            PropBinding.addBindings(new BoundProperties(myCar1, "theInt", myCar2, "theInt",     null, null, null, null, "Change1"));
            PropBinding.addBindings(new BoundProperties(myCar2, "theInt", myCar1, "theOtherInt", null, null, null, null, "Change2"));
            PropBinding.addBindings(new BoundProperties(myCar2, "theOtherInt", myCar1, "theInt", null, null, null, null, "Change3"));

            myCar1.start();
            myCar2.start();

            Integer initialInt = new Integer(5);
            // No this, since main is static; myCar1 is the target, from which aroundFieldChange
            // builds the source key.
            JoinPoint setPoint = Factory.makeJP(jpSetTheInt, null, myCar1, initialInt);
            PropBinding.aspectOf().aroundFieldChange(
                    new BindingAspjClosure1(new Object[] {myCar1, initialInt, setPoint}), setPoint);
        } catch (Exception e) {
            Log.write(null, "Caught in Main: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Body run by the closure once the advice proceeds; performs the actual assignment
    static final void setTheIntBody0(Car target, Integer value, JoinPoint point) {
        target.theInt = value;
    }

    /**
     * Prepares the static part for main's single write; its signature names theInt, the field the
     * advice looks up.
     */
    private static void initJoinPoints() {
        try {
            Factory factory = new Factory("binding_aspj.java", Class.forName("binding_aspj"));
            jpSetTheInt = factory.makeSJP("field-set",
                    factory.makeFieldSig("1", "theInt", "Car", "java.lang.Integer"), 68);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
