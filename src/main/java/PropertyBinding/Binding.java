/*
 * Holds both ends of one field-to-field link and resolves, when it is built, the public Field
 * objects for both ends and the optional transform and destination methods by name and exact
 * parameter types, so later writes need no lookups. addBindings reads these resolved members to
 * judge whether the link fits.
 */
package PropertyBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * A Binding links one object's public field to another's, optionally through a transform method
 * on the source object. The reflective members are looked up once, here.
 */
public class Binding {

    public Object srcObj;
    public String srcFld;
    public Object dstObj;
    public String dstFld;
    public Field srcField;
    public Field dstField;
    public Method xfrmMethod;
    public Class[] xfrmSig;
    public Method dstMethod;
    public Class[] dstSig;
    public String eventName;
    // Holds only this binding under "dstObj:dstFld", ready to become the first table of a source.
    public Hashtable spareTable = new Hashtable();

    public Binding(Object srcObj, String srcFld, Object dstObj, String dstFld, String xfrmString, Class[] xfrmSig,
            String dstString, Class[] dstSig, String eventName)
            throws Exception {
        this.srcObj = srcObj;
        this.srcFld = srcFld;
        this.dstObj = dstObj;
        this.dstFld = dstFld;
        this.xfrmSig = xfrmSig;
        this.dstSig = dstSig;
        this.eventName = eventName;

        // A missing field stays null, so addBindings rejects the binding.
        srcField = publicField(srcObj, srcFld);
        dstField = publicField(dstObj, dstFld);

        if (xfrmString != null) {
            // getMethod throws NoSuchMethodException out of the constructor when no public method
            // matches the name with exactly xfrmSig; a missing field, by contrast, only leaves
            // null.
            xfrmMethod = srcObj.getClass().getMethod(xfrmString, xfrmSig);
        }
        if (dstString != null) {
            dstMethod = dstObj.getClass().getMethod(dstString, dstSig);
        }

        // The key is dstObj's toString joined to the field name, so two destinations that print
        // alike would share a key.
        spareTable.put(dstObj + ":" + dstFld, this);
    }

    private static Field publicField(Object obj, String fld) {
        if (obj == null) {
            return null;
        }
        try {
            return obj.getClass().getField(fld);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
