/*
 * Closure for a deferred write of Car.theOtherInt; run ignores its argument and unpacks the state
 * array given at construction.
 */
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FieldSetClosure3 extends AroundClosure {
    public FieldSetClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Car.setTheOtherIntBody2(
            (Car) this.state[0],
            (Car) this.state[1],
            (Integer) this.state[2],
            (JoinPoint) this.state[3]);
        return null;
    }
}
