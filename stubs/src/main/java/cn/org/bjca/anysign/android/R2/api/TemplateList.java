/* Part of the signature-pad SDK stand-in (an outside SDK that is not served). */
package cn.org.bjca.anysign.android.R2.api;

import java.util.ArrayList;
import java.util.List;

public class TemplateList {
    final List<Template> templates = new ArrayList<Template>();

    public void addTemplate(Template template) {
        templates.add(template);
    }
}
