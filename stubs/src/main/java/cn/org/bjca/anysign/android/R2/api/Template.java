/* Part of the signature-pad SDK stand-in (an outside SDK that is not served): data to sign. */
package cn.org.bjca.anysign.android.R2.api;

public class Template {
    final int type;
    final byte[] data;
    final String id;

    public Template(int type, byte[] data, String id) {
        this.type = type;
        this.data = data;
        this.id = id;
    }
}
