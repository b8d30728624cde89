/*
 * Closure for the deferred write of theInt from main; run unpacks the target, value and join point
 * captured at construction.
 */
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BindingAspjClosure1 extends AroundClosure {
    public BindingAspjClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        binding_aspj.setTheIntBody0(
            (Car) this.state[0],
            (Integer) this.state[1],
            (JoinPoint) this.state[2]);
        return null;
    }
}
