/* Part of the signature-pad SDK stand-in (an outside SDK that is not served): who signs. */
package cn.org.bjca.anysign.android.R2.api;

public class Signer {
    final String name;
    final String id;

    public Signer(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
