/*
 * Checked exception for rejected bindings; only PropertyBinding code constructs it.
 */
package PropertyBinding;

public class BindingException extends java.lang.Exception {

    BindingException() {
    }

    BindingException(String message) {
        super(message);
    }
}
