// Stand-in for the platform's form plug-in base class: nothing to implement.
package kd.bos.form.plugin;

public class AbstractFormPlugin {

    public AbstractFormPlugin() {
    }
}
