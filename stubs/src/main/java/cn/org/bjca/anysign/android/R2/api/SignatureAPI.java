/*
 * Stand-in for the signature-pad SDK's API (an outside, device-like SDK that is not served). Its
 * input dialog is a plain Android dialog titled with the signer prompt: confirm counts as signed,
 * and the datagram then holds one entry per template, made from the template and the signer.
 */
package cn.org.bjca.anysign.android.R2.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.org.bjca.anysign.android.R2.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R2.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R2.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R2.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R2.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.WrongContextIdException;

public class SignatureAPI {

    private final Context context;
    private BatchSignatureObj batch;
    private TemplateList templates;
    private OnSignatureResultListener listener;
    private boolean committed;
    private boolean signed;

    public SignatureAPI(Context context, Object config, String projectName) {
        this.context = context;
    }

    public void addBatchSignatureObj(BatchSignatureObj obj) throws BadFormatException, WrongContextIdException {
        if (obj.rules == null) {
            throw new BadFormatException("no sign rules");
        }
        batch = obj;
    }

    public void setTemplates(TemplateList list) throws DataFormErrorException {
        for (Template t : list.templates) {
            if (t.data == null) {
                throw new DataFormErrorException("template without data");
            }
        }
        templates = list;
    }

    public void setOnSignatureResultListener(OnSignatureResultListener l) {
        listener = l;
    }

    public void commit() {
        committed = true;
    }

    public void reset() {
        batch = null;
        templates = null;
        committed = false;
        signed = false;
    }

    public void showInputDialog(final int dataType) throws ConfigNotFoundException, BadFormatException,
            ApiNotInitializedException, WrongContextIdException {
        if (!committed) {
            throw new ApiNotInitializedException("not committed");
        }
        if (batch == null) {
            throw new ConfigNotFoundException("no signature batch");
        }
        new AlertDialog.Builder(context)
                .setTitle(batch.signerInfo)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signed = true;
                        if (listener != null) {
                            listener.onSignatureResult(dataType, Bitmap.createBitmap(
                                    Math.max(1, (int) batch.single_width), Math.max(1, (int) batch.single_height),
                                    Bitmap.Config.ARGB_8888));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogCancel(dataType);
                        }
                    }
                })
                .show();
    }

    /** One Base64 record (template id, signer, data) per template, once signed. */
    public Object getUploadDataGram() throws SignatureNotGeneratedException, ConfigNotFoundException,
            BadFormatException {
        if (!signed) {
            throw new SignatureNotGeneratedException("not signed");
        }
        if (templates == null) {
            throw new ConfigNotFoundException("no templates");
        }
        List<String> result = new ArrayList<String>();
        for (Template t : templates.templates) {
            String record = t.id + "\n" + batch.Signer.name + "\n" + batch.Signer.id + "\n"
                    + Base64.encodeToString(t.data, Base64.NO_WRAP);
            result.add(Base64.encodeToString(record.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return result;
    }
}
