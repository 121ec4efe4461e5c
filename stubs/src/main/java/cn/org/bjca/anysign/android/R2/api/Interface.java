/* Part of the signature-pad SDK stand-in (an outside SDK that is not served): its listeners. */
package cn.org.bjca.anysign.android.R2.api;

import android.graphics.Bitmap;

public class Interface {

    public interface OnSignatureResultListener {
        void onSignatureResult(int dataType, Bitmap bitmap);

        void onSignTrack(int dataType, String track);

        void onDialogCancel(int dataType);

        void onDialogDismiss(int dataType);

        void onLowMemory();

        void onDataDeleted(int dataType, boolean byUser);

        void onBufferSaved(boolean bSaveToFile);
    }
}
