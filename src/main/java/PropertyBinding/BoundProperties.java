/*
 * Holds the Binding objects that PropBinding.addBindings registers in order.
 */
package PropertyBinding;

import java.util.Vector;

public class  BoundProperties {

    protected Vector bindings = new Vector();

    public BoundProperties(Object srcObj, String srcFld, Object dstObj, String dstFld, String xfrmString, Class[] xfrmSig,
            String dstString, Class[] dstSig, String eventName)
            throws Exception {
        bindings.add(new Binding(srcObj, srcFld, dstObj, dstFld, xfrmString, xfrmSig, dstString, dstSig, eventName));
    }

    /**
     * Builds a ring in which each field feeds the next, tagged with the next's event name, and the
     * last feeds the first. With 3 objects this gives 0→1, 1→2 and 2→0; with 1 object it gives
     * 0→0.
     */
    public BoundProperties(Object[] Objs, String[] Flds, String[] eventNames) throws Exception {
        int cnt;
        for (cnt=0; cnt<Objs.length - 1; cnt++) {
            bindings.add(new Binding(Objs[cnt], Flds[cnt], Objs[cnt + 1], Flds[cnt + 1], null, null, null, null, eventNames[cnt + 1]));
        }
        bindings.add(new Binding(Objs[cnt], Flds[cnt], Objs[0], Flds[0], null, null, null, null, eventNames[0]));
    }
}
