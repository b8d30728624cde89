import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BindingAspjClosure1 extends AroundClosure {
    public BindingAspjClosure1(Object[] state) {
        super(state);
    }

    /**
     * Unlike the Car closures, the state has no this entry: it holds target, value, join point.
     */
    public Object run(Object[] state) {
        Object[] state1 = this.state;
        binding_aspj.setTheIntBody0(
            (Car) state1[0],
            (Integer) state1[1],
            (JoinPoint) state1[2]);
        return null;
    }
}
