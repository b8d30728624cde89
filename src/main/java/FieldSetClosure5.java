import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FieldSetClosure5 extends AroundClosure {
    public FieldSetClosure5(Object[] state) {
        super(state);
    }

    /**
     * The argument is ignored. The constructor's state is unpacked as this, target, value, join
     * point.
     */
    public Object run(Object[] state) {
        Object[] state1 = this.state;
        Car.setTheOtherIntBody4(
            (Car) state1[0],
            (Car) state1[1],
            (Integer) state1[2],
            (JoinPoint) state1[3]);
        return null;
    }
}
