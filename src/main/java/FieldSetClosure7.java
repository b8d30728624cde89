import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FieldSetClosure7 extends AroundClosure {
    public FieldSetClosure7(Object[] state) {
        super(state);
    }

    /**
     * The argument is ignored. The constructor's state is unpacked as this, target, value, join
     * point.
     */
    public Object run(Object[] state) {
        Object[] state1 = this.state;
        Car.setTheIntBody6(
            (Car) state1[0],
            (Car) state1[1],
            (Integer) state1[2],
            (JoinPoint) state1[3]);
        return null;
    }
}
