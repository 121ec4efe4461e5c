/* Part of the signature-pad SDK stand-in (an outside SDK that is not served). */
package cn.org.bjca.anysign.android.R2.api.exceptions;

public class ApiNotInitializedException extends Exception {
    public ApiNotInitializedException(String message) {
        super(message);
    }
}
